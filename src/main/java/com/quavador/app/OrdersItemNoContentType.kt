/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.quavador.app

object OrdersItemNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
