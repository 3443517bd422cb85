/*
 * Adapts a per-order key function into a lookup by index into items.
 */
package com.quavador.app

class OrdersItemKey(
    private val key: (Order) -> Any,
    private val items: List<Order>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
