/*
 * Tracks page loading in a shared state and injects scripts into the store WebView. The hiding
 * script runs at first paint and again at finish, and the cart scripts run only when their flags
 * are set. On checkout paths it also runs sender autofill and then the onCheckout callback.
 */
package com.quavador.app

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

/** StoreWebView — runs the store scripts on each page, fills in sender
 * data on checkout pages and reports loading state. */
internal class StoreWebViewPageClient(
    private val loading: MutableState<Boolean>,
    private val opensCart: Boolean,
    private val cartFeatures: Boolean,
    private val onCheckout: (WebView) -> Unit,
) : WebViewClient() {
    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        loading.value = true
    }

    override fun onPageCommitVisible(view: WebView, url: String?) {
        view.evaluateJavascript(HIDE_JS, null)
    }

    override fun onPageFinished(view: WebView, url: String?) {
        view.evaluateJavascript(HIDE_JS, null)
        if (opensCart) view.evaluateJavascript(OPEN_CART_JS, null)
        if (cartFeatures) view.evaluateJavascript(CART_COUNT_JS, null)
        // A null or unparsable URL yields an empty path, so the checkout step is skipped; only the
        // path is compared, so query strings don't affect the match.
        val path = try { Uri.parse(url).path ?: "" } catch (_: Exception) { "" }
        if (path == "/checkout" || path == "/paypal-checkout") {
            view.evaluateJavascript(senderAutofillJs(), null)
            onCheckout(view)
        }
        loading.value = false
    }
}
