/*
 * Renders the body of an order card as a padded column. A header row shows the order number and a
 * status label. A second row shows the recipient line and the total with its item count. The
 * progress indicator for the same status comes last.
 */
package com.quavador.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Contenido de la tarjeta de un pedido: número, estado, destinatario, total con cantidad de
 * artículos y la barra de progreso.
 */
@Composable
internal fun ColumnScope.OrderCardContent(status: String, num: String, recipient: String, total: Double, count: Int) {
    Column(Modifier.padding(16.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text("Orden #$num", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = Color.Gray)
            // Finds the label by matching status against each pair's first element in ORDER_STEPS.
            // A status with no match is shown as its raw text.
            val label = ORDER_STEPS.firstOrNull { it.first == status }?.second ?: status
            // Only the exact status "completada" gets GREEN; every other value, unknown ones
            // included, gets ORANGE.
            Text(label, fontSize = 13.sp, fontWeight = FontWeight.Bold, color = if (status == "completada") GREEN else ORANGE)
        }
        Spacer(Modifier.height(6.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // An empty recipient falls back to the generic heading.
            Text(if (recipient.isNotEmpty()) "Para $recipient" else "Tu orden", fontWeight = FontWeight.Bold)
            // The total is fixed to two decimals, so total 12.5 and count 3 give "$12.50 · 3
            // art.". Formatting uses the default locale, so the decimal separator can vary.
            Text("$" + "%.2f".format(total) + " · " + count + " art.", fontSize = 13.sp, color = Color.Gray)
        }
        Spacer(Modifier.height(10.dp))
        // Gets the raw status, not the looked-up label.
        OrderProgress(status)
    }
}
