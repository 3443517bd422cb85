package com.quavador.app

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/**
 * Interfaz expuesta al JS de la web para avisar a la app nativa de cambios en el carrito.
 */
class MTJsBridge {

    /**
     * Actualiza el badge del carrito en el hilo principal.
     *
     * @param n el número de productos en el carrito.
     */
    @JavascriptInterface
    fun cartCount(n: Int) {
        // JavascriptInterface calls arrive on a WebView background thread, so the Compose state is
        // set on the main looper.
        Handler(Looper.getMainLooper()).post { CartBadge.count = n }
    }

}
