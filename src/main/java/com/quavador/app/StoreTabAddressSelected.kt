package com.quavador.app

import android.webkit.WebView
import androidx.compose.runtime.MutableState

/** Guarda la dirección elegida en el perfil, la rellena en la página del WebView y cierra el selector. */
internal class StoreTabAddressSelected(
    private val web: MutableState<WebView?>,
    private val showPicker: MutableState<Boolean>,
) : (MTAddress) -> Unit {
    /**
     * The profile is saved first, so the choice is kept even when no WebView is attached.
     */
    override fun invoke(a: MTAddress) {
        Profile.update { it.copy(selectedAddressID = a.id) }
        web.value?.evaluateJavascript(fillDeliveryJs(a), null)
        showPicker.value = false
    }
}
