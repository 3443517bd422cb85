/*
 * Shows and edits the signed-in user's profile as one lazy list. The top fields and switches write
 * each change through Profile.update as a copy with one field replaced. The middle rows list saved
 * addresses with select, edit and delete actions, and the footer adds an address or signs out.
 * Address editing runs through a dialog driven by two remembered states: editing holds the address
 * open in the editor or a closed marker, and isNew decides whether saving appends or replaces.
 */
package com.quavador.app

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.firebase.auth.FirebaseAuth

/** Perfil: datos del usuario, preferencias de ofertas y direcciones de entrega guardadas. */
@Composable
internal fun ProfileTab() {
    // Read once per composition. The edit lambdas below copy from the value Profile.update passes
    // them, not from this snapshot.
    val profile = Profile.current
    val addresses = profile.addresses
    // When this is null, no row's radio button is marked.
    val chosen = profile.getDeliveryAddress()
    // The editor shows while `editing` holds anything other than this marker.
    val closed = remember { MTAddress() }
    val editing = remember { mutableStateOf(closed) }
    val isNew = remember { mutableStateOf(false) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Every keystroke becomes a Profile.update. The field displays profile.name, so
                // typed text appears only once Profile.current reflects it.
                Field("Nombre", profile.name) { v -> Profile.update { it.copy(name = v) } }
                Field("Teléfono", profile.phone) { v -> Profile.update { it.copy(phone = v) } }
                // The nested copy replaces only the street text and keeps the home address's other
                // fields, such as its label.
                Field("Dirección de casa", profile.homeAddress.address) { v ->
                    Profile.update { it.copy(homeAddress = it.homeAddress.copy(address = v)) }
                }
                Toggle("Ofertas por notificación", profile.pushOffers) { v -> Profile.update { it.copy(pushOffers = v) } }
                Toggle("Ofertas por correo", profile.emailOffers) { v -> Profile.update { it.copy(emailOffers = v) } }
                Text("Mis direcciones", style = MaterialTheme.typography.titleMedium)
            }
        }
        // Rows are keyed by address id, and Compose requires item keys to be unique, so two saved
        // addresses sharing an id would throw. The keys also keep each row's state tied to its
        // address when another is removed.
        items(addresses.size, ItemKeyLookup({ it.id }, addresses), ItemContentTypeLookup(NullContentType, addresses)) { i ->
            val a = addresses[i]
            AddressRow(a, a.id == chosen?.id, UpdateSelectedAddressAction(a)) {
                IconButton(SetEditingAddressAction(a, editing, isNew)) { Icon(Icons.Default.Edit, "Editar") }
                IconButton(RemoveAddressAction(a)) { Icon(Icons.Default.Delete, "Eliminar") }
            }
        }
        item {
            Column {
                // A fresh blank address with isNew set means Guardar appends it instead of
                // replacing an entry.
                OutlinedButton({ editing.value = MTAddress(); isNew.value = true }) { Text("Agregar dirección") }
                // Signing out makes the auth listener in MainContentView clear the uid and return
                // to the sign-up form.
                TextButton({ FirebaseAuth.getInstance().signOut(); Profile.stop() }) { Text("Cerrar sesión") }
            }
        }
    }
    // The check is by identity, so any other instance opens the editor, even one whose fields all
    // equal the marker's. On save, a new address is appended; otherwise only the entry with the
    // same id is replaced, keeping list order. If no id matches, the list stays unchanged. The
    // editor closes only after the update.
    if (editing.value !== closed) AddressEditor(editing.value, onCancel = { editing.value = closed }) { a ->
        Profile.update { p ->
            p.copy(addresses = if (isNew.value) p.addresses + a else p.addresses.map { if (it.id == a.id) a else it })
        }
        editing.value = closed
    }
}

@Composable
private fun Toggle(label: String, on: Boolean, onChange: (Boolean) -> Unit) =
    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) { Text(label); Switch(on, onChange) }

/** Edita una copia de la dirección; solo Guardar la entrega. */
@Composable
private fun AddressEditor(start: MTAddress, onCancel: () -> Unit, onSave: (MTAddress) -> Unit) {
    // Keyed on start, so opening another address resets the draft. Edits touch only this copy, so
    // Cancelar or a tap outside leaves the profile untouched.
    var a by remember(start) { mutableStateOf(start.copy()) }
    AlertDialog(
        onCancel, { TextButton({ onSave(a) }) { Text("Guardar") } },
        dismissButton = { TextButton(onCancel) { Text("Cancelar") } },
        title = { Text("Dirección") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Field("Etiqueta", a.label) { a = a.copy(label = it) }
                Field("Recibe", a.recipientName) { a = a.copy(recipientName = it) }
                Field("Teléfono", a.phone) { a = a.copy(phone = it) }
                Field("Dirección", a.address) { a = a.copy(address = it) }
                Field("Entre calles", a.betweenStreets) { a = a.copy(betweenStreets = it) }
                Field("Ciudad", a.city) { a = a.copy(city = it) }
                Row(Modifier.horizontalScroll(rememberScrollState()), Arrangement.spacedBy(8.dp)) {
                    // Stores the country code. A chip is highlighted only when the draft's code
                    // matches one in Countries.list, so an unknown code highlights none.
                    for (c in Countries.list) FilterChip(a.country == c.code, { a = a.copy(country = c.code) }, { Text(c.name) })
                }
            }
        },
    )
}
