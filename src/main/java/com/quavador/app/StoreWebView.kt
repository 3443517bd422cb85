/*
 * Hosts the store website in a Compose WebView, plus the store and cart tabs around it.
 * StoreWebView builds the view once with JavaScript, the bridge object, a page client that drives
 * the loading flag and the checkout callback, and a chrome client that publishes page-opened
 * windows into popup state, drawn over the page. StoreTab adds a search field whose submit changes
 * url, and key(url) then rebuilds the WebView. On checkout it keeps the reported WebView and shows
 * AddressPicker, whose choice goes to StoreTabAddressSelected.
 */
package com.quavador.app

import android.annotation.SuppressLint
import android.webkit.WebView
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

/** Lo que las páginas de la tienda necesitan: JavaScript, almacenamiento DOM y ventanas nuevas. */
@SuppressLint("SetJavaScriptEnabled")
fun WebView.applyStoreSettings() = with(settings) {
    javaScriptEnabled = true
    domStorageEnabled = true
    // Together with multiple-window support, this routes window.open and new-window links to the
    // chrome client's onCreateWindow instead of this view.
    javaScriptCanOpenWindowsAutomatically = true
    setSupportMultipleWindows(true)
}

/** La tienda en un WebView, con la barra de carga y, encima, la ventana que la página abra. */
@Composable
fun StoreWebView(url: String, opensCart: Boolean, cartFeatures: Boolean, onCheckout: (WebView) -> Unit) {
    val loading = remember { mutableStateOf(false) }
    val popup = remember { mutableStateOf<WebView?>(null) }
    Box(Modifier.fillMaxSize()) {
        // The factory runs once per entry into composition, and update does nothing with url. A
        // new url loads only because StoreTab rebuilds this composable under key(url).
        AndroidView({ context ->
            WebView(context).apply {
                applyStoreSettings()
                // Registered before loadUrl, because an added JavaScript interface becomes visible
                // to pages only from the next load.
                addJavascriptInterface(MTJsBridge(), JS_BRIDGE)
                webViewClient = StoreWebViewPageClient(loading, opensCart, cartFeatures, onCheckout)
                webChromeClient = StoreWebViewPopupChromeClient(popup)
                loadUrl(url)
            }
        }, Modifier.fillMaxSize(), onRelease = StoreWebViewNoRelease, update = StoreWebViewNoUpdate)
        // Drawn after the WebView inside the Box, so the bar sits on top of the page.
        if (loading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        // key(child) gives each new window its own AndroidView. Without it, the existing factory
        // would not run again for a different child.
        popup.value?.let { child -> key(child) { AndroidView({ child }, Modifier.fillMaxSize()) } }
    }
}

/** Pestañas Tienda (con búsqueda) y Carrito; en el checkout ofrece elegir la dirección de entrega. */
@Composable
internal fun StoreTab(opensCart: Boolean) {
    val web = remember { mutableStateOf<WebView?>(null) }
    val showPicker = remember { mutableStateOf(false) }
    var url by remember { mutableStateOf(Store.url("/")) }
    var query by remember { mutableStateOf("") }
    // Blank or whitespace-only queries do nothing. Typing pan dulce sets url to Store.searchUrl,
    // which form-encodes it as pan+dulce.
    val search = { if (query.isNotBlank()) url = Store.searchUrl(query) }
    Column {
        if (!opensCart) OutlinedTextField(
            query, { query = it }, Modifier.fillMaxWidth(), singleLine = true,
            placeholder = { Text("Buscar en la tienda") },
            trailingIcon = { IconButton(search) { Icon(Icons.Default.Search, "Buscar") } },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { search() }),
        )
        // Searching the same query twice leaves url unchanged, so the page is not rebuilt or
        // reloaded.
        key(url) {
            // The page client hands back the WebView that reached checkout, and it is kept for the
            // picker's selection callback.
            StoreWebView(url, opensCart, cartFeatures = true) { view -> web.value = view; showPicker.value = true }
        }
    }
    if (showPicker.value) AddressPicker(StoreTabAddressSelected(web, showPicker), StoreTabPickerDismiss(showPicker))
}

@Composable
private fun AddressPicker(onSelect: (MTAddress) -> Unit, onDismiss: () -> Unit) {
    // With no saved addresses, the dialog shows only a hint and the Cerrar button.
    val profile = Profile.current
    val chosen = profile.getDeliveryAddress()
    AlertDialog(
        onDismiss, { TextButton(onDismiss) { Text("Cerrar") } },
        title = { Text("¿A dónde enviamos tu orden?") },
        text = {
            if (profile.addresses.isEmpty()) Text("No tienes direcciones guardadas. Agrégalas en la pestaña Perfil.")
            else Column { for (a in profile.addresses) AddressRow(a, a.id == chosen?.id, { onSelect(a) }) }
        },
    )
}

/** Una dirección guardada: su etiqueta y el texto de entrega, marcada si es la elegida. */
@Composable
internal fun AddressRow(a: MTAddress, chosen: Boolean, onChoose: () -> Unit, actions: @Composable RowScope.() -> Unit = {}) {
    // The row and its radio button both call onChoose, so either tap selects.
    Row(Modifier.fillMaxWidth().clickable(onClick = onChoose), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(chosen, onChoose)
        // Weight 1 gives the text the leftover width, keeping the actions at the end of the row.
        Column(Modifier.weight(1f)) {
            Text(a.label, fontWeight = FontWeight.Bold)
            Text(a.getDeliveryDetails(), fontSize = 13.sp)
        }
        actions()
    }
}
