/*
 * Picks the root screen from Firebase sign-in state. An auth listener, registered while this
 * composable is in composition, copies the current user's uid into Compose state. The sign-up form
 * shows while that uid is null and the tabbed shell shows once it is set. The form hands its
 * fields to Profile and then signs in anonymously, which fires the listener and swaps the screen.
 * The shell keeps the selected tab index and maps it to the store, cart, orders or profile
 * content.
 */
package com.quavador.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.firebase.auth.FirebaseAuth

/**
 * Order matters: MainTabs treats index 1 as the cart, with the badge and opensCart = true, index 2
 * as orders, and any index from 3 up as the profile.
 */
private val TABS = listOf(
    "Tienda" to Icons.Default.Home, "Carrito" to Icons.Default.ShoppingCart,
    "Órdenes" to Icons.AutoMirrored.Filled.List, "Perfil" to Icons.Default.Person,
)

/** Raíz de la UI: el registro mientras nadie ha iniciado sesión; después, las pestañas. */
@Composable
fun MainContentView() {
    var uid by remember { mutableStateOf<String?>(null) }
    // Keyed on Unit, so the listener is added once per entry into composition and removed in
    // onDispose. Firebase also calls it right away with the current state. On sign-out currentUser
    // is null, so uid becomes null and the sign-up form returns.
    DisposableEffect(Unit) {
        val auth = FirebaseAuth.getInstance()
        // Profile.start applies the sign-up data that Profile.seed kept while nobody was signed in.
        val listener = FirebaseAuth.AuthStateListener { uid = it.currentUser?.uid?.also(Profile::start) }
        auth.addAuthStateListener(listener)
        onDispose { auth.removeAuthStateListener(listener) }
    }
    MaterialTheme {
        // Copying the delegated state into a local lets Kotlin smart-cast it to a non-null String
        // for MainTabs.
        val id = uid
        if (id == null) SignUpScreen() else MainTabs(id)
    }
}

@Composable
private fun SignUpScreen() {
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().safeDrawingPadding().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Crea tu cuenta", style = MaterialTheme.typography.headlineSmall)
        Field("Nombre", name) { name = it }
        Field("Teléfono", phone) { phone = it }
        Field("Dirección", address) { address = it }
        // Seeding comes before the sign-in request, so the typed values are already held when the
        // listener reacts. No field is checked, so empty strings pass through as they are.
        Button({ Profile.seed(name, phone, address); FirebaseAuth.getInstance().signInAnonymously() }, Modifier.fillMaxWidth()) {
            Text("Registrarme")
        }
    }
}

@Composable
private fun MainTabs(uid: String) {
    var tab by remember { mutableIntStateOf(0) }
    Scaffold(bottomBar = {
        NavigationBar {
            // The badge count is read for every item but drawn only on index 1 and only when
            // positive: a count of 3 shows a badge reading 3, and a count of 0 shows the plain
            // icon.
            TABS.forEachIndexed { i, (label, icon) ->
                NavigationBarItem(tab == i, { tab = i }, label = { Text(label) }, icon = {
                    val count = CartBadge.count
                    if (i == 1 && count > 0) BadgedBox({ Badge { Text("$count") } }) { Icon(icon, null) } else Icon(icon, null)
                })
            }
        }
    }) { padding ->
        Box(Modifier.padding(padding)) {
            // Each branch is a separate call site, so switching tabs disposes the previous tab's
            // remembered state. Store and cart therefore get distinct StoreTab instances, each
            // with its own WebView.
            when (tab) {
                0 -> StoreTab(opensCart = false)
                1 -> StoreTab(opensCart = true)
                2 -> OrdersTab(uid)
                else -> ProfileTab()
            }
        }
    }
}

/** Campo de texto de una línea con su etiqueta, a todo el ancho. */
@Composable
internal fun Field(label: String, value: String, onChange: (String) -> Unit) =
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)
