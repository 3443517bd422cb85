package com.quavador.app

import android.webkit.WebView

/** WebView callback that does nothing. */
internal object StoreWebViewNoUpdate : (WebView) -> Unit {
    /**
     * Returns at once and leaves the WebView untouched.
     */
    override fun invoke(view: WebView): Unit = Unit
}
