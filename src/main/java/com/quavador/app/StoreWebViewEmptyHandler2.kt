package com.quavador.app

import android.webkit.WebView

/** WebView callback that does nothing. */
internal object StoreWebViewEmptyHandler2 : Function1<WebView, Unit> {
    /**
     * Returns at once and leaves the WebView untouched.
     */
    override fun invoke(it: WebView): Unit = Unit
}
