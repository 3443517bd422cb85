package com.quavador.app

/**
 * Returns null for every item, whatever its value, including null itself.
 */
object NullContentType : (Any?) -> Nothing? {
    /**
     * Used as the content-type lookup for ProfileTab's address list.
     */
    override fun invoke(item: Any?): Nothing? {
        // Default: no value for any item
        return null
    }
}
