/*
 * Maps a list index to the key computed from the item at that position.
 */
package com.quavador.app

class ItemKeyLookup<T : Any>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
