package com.quavador.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.google.firebase.firestore.FirebaseFirestore

/** Una orden: los campos de su documento en Firestore, con su id de documento en "id". */
typealias Order = Map<String, Any?>

/** Los estados de una orden en su orden, cada uno con su etiqueta. */
val ORDER_STEPS = listOf(
    "confirmada" to "Confirmada", "preparando" to "En preparación",
    "enviada" to "En camino", "completada" to "Completada",
)
val GREEN = Color(0xFF2E7D32)
val ORANGE = Color(0xFFE65100)

/** Barra del avance del estado por [ORDER_STEPS]: llena y verde al completarse. */
@Composable
internal fun OrderProgress(status: String) {
    // A missing or unknown status gives indexOfFirst -1, so step 0 and an empty bar. "preparando"
    // gives 2/4 = 0.5, and "completada" gives 4/4.
    val step = ORDER_STEPS.indexOfFirst { it.first == status } + 1
    LinearProgressIndicator({ step.toFloat() / ORDER_STEPS.size }, Modifier.fillMaxWidth(),
        color = if (status == "completada") GREEN else ORANGE)
}

/** Las órdenes del usuario, de users/{uid}/orders, al día mientras la pestaña se muestra. */
@Composable
internal fun OrdersTab(uid: String) {
    // Keyed on uid so one user's orders never show for another.
    val state = remember(uid) { mutableStateOf(emptyList<Order>()) }
    DisposableEffect(uid) {
        val reg = FirebaseFirestore.getInstance().collection("users").document(uid).collection("orders")
            .addSnapshotListener { snap, _ -> if (snap != null) state.value = snap.documents.map { it.data.orEmpty() + ("id" to it.id) } }
        onDispose { reg.remove() }
    }
    // One list for the count, keys and rows, even when a snapshot lands between composition and layout.
    val orders = state.value
    // This text is drawn above the empty list, not instead of it.
    if (orders.isEmpty()) Text("Aún no tienes órdenes.", Modifier.padding(16.dp))
    val content = OrdersListItemContent(orders)
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        items(orders.size, OrdersItemKey({ it["id"]!! }, orders), OrdersItemContentType(OrdersItemNoContentType, orders)) {
            content.invoke(this, it)
        }
    }
}
