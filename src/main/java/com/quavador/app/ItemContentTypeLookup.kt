/*
 * Maps a list index to its item's content type; out-of-range indexes throw.
 */
package com.quavador.app

class ItemContentTypeLookup<T : Any>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
