package com.quavador.app

/**
 * Gives every item the same null content type.
 */
object OrdersItemNoContentType : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
