/*
 * Handles new-window requests by building a child WebView with the store settings and a plain
 * client. It hands the child back through the transport message and publishes it in popup. The
 * child's own chrome client clears popup when the page closes that window.
 */
package com.quavador.app

import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

/** StoreWebView — opens new windows in a child WebView and keeps it in
 * [popup] until the page closes it. */
internal class StoreWebViewPopupChromeClient(
    private val popup: MutableState<WebView?>,
) : WebChromeClient() {
    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message,
    ): Boolean {
        val child = WebView(view.context).apply {
            applyStoreSettings()
            webViewClient = WebViewClient()
            webChromeClient = object : WebChromeClient() {
                override fun onCloseWindow(window: WebView) {
                    popup.value = null
                }
            }
        }
        (resultMsg.obj as WebView.WebViewTransport).webView = child
        // The transport's webView must be set before sending, so the new window's content goes to
        // the child.
        resultMsg.sendToTarget()
        popup.value = child
        return true
    }
}
