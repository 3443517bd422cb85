package com.quavador.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Badge del carrito: cuántos productos hay en el carrito. El JS de la tienda lo actualiza vía
 * [MTJsBridge.cartCount].
 */
object CartBadge {
    /**
     * Compose state, so readers recompose on change; MTJsBridge posts writes to the main thread.
     */
    var count by mutableStateOf(0)
}
