/*
 * Adapts a per-order content-type function into a lookup by index into items.
 */
package com.quavador.app

class OrdersItemContentType(
    private val contentType: (Order) -> Any?,
    private val items: List<Order>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
