/*
 * Builds storefront URLs by appending a path or a URL-encoded search query to one base.
 */
package com.quavador.app

import java.net.URLEncoder

/**
 * URL builders for the storefront.
 */
object Store {
    const val BASE = "https://www.storefront.example"
    fun url(path: String) = "$BASE$path"
    fun searchUrl(q: String) = "$BASE/search?query=" + URLEncoder.encode(q, "UTF-8")
}
