/*
 * Renders one order row of a lazy list. It reads the order map at the given index and falls back
 * to defaults for missing or mistyped fields. It then sums the item quantities and passes the
 * values to OrderCardContent inside a full-width card.
 */
package com.quavador.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class OrdersListItemContent(
    private val items: List<Map<String, Any?>>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val map = items[index]
        val status = map["status"] as? String ?: "confirmada"
        val orderNo = map["orderNumber"] as? String ?: ""
        val recipient = map["recipientName"] as? String ?: ""
        val orderItems = map["items"] as? List<*> ?: emptyList<Any?>()
        // Example: one item with quantity 2 and one without a quantity give qty 3, and a missing
        // items list leaves qty at 0.
        var qty = 0
        for (item in orderItems) {
            // Items without a numeric quantity count as one unit.
            qty += ((item as Map<*, *>)["quantity"] as? Number)?.toInt() ?: 1
        }
        val total = (map["total"] as? Number)?.toDouble() ?: 0.0
        Card(modifier = Modifier.fillMaxWidth()) {
            OrderCardContent(
                status = status,
                num = orderNo,
                recipient = recipient,
                total = total,
                count = qty,
            )
        }
    }
}
