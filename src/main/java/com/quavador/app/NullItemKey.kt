package com.quavador.app

/**
 * Returns null for every item, whatever its value, including null itself.
 */
object NullItemKey : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? {
        // Default: no value for any item
        return null
    }
}
