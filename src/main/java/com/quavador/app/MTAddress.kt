package com.quavador.app

import java.util.Locale
import java.util.UUID
import org.json.JSONObject

/**
 * Dirección de entrega del perfil. El país guarda el código ISO alfa-2.
 */
data class MTAddress(
    val id: String = UUID.randomUUID().toString().uppercase(Locale.ROOT),
    var label: String = "",
    var recipientName: String = "",
    var phone: String = "",
    var address: String = "",
    var betweenStreets: String = "",
    var city: String = "",
    var country: String = "TT",   // ISO alpha-2 (código)
) {
    /**
     * Texto que acompaña la operación de entrega. Se junta: recibe, dirección, entre calles,
     * ciudad y país (por nombre, no por código).
     */
    fun getDeliveryDetails(): String {
        val parts = mutableListOf<String>()
        if (recipientName.isNotEmpty()) parts.add(recipientName)
        if (address.isNotEmpty()) parts.add(address)
        if (betweenStreets.isNotEmpty()) parts.add("entre $betweenStreets")
        if (city.isNotEmpty()) parts.add(city)
        // An unlisted country code adds nothing, so a raw code never shows up in the text.
        Countries.name(country)?.let { parts.add(it) }   // por nombre ("Trinidad y Tobago")
        // Empty fields are skipped, so no empty commas appear, e.g. "Ana, Calle 5, entre A y B,
        // Havana, Cuba".
        return parts.joinToString(", ")
    }

    fun toJson(): JSONObject = JSONObject()
        .put("id", id).put("label", label).put("recipientName", recipientName)
        .put("phone", phone).put("address", address)
        .put("betweenStreets", betweenStreets).put("city", city).put("country", country)

    companion object {
        // Missing keys fall back to the constructor defaults. A stored address without an id gets
        // a new random id on every load.
        fun fromJson(o: JSONObject): MTAddress = MTAddress(
            id = o.optString("id", UUID.randomUUID().toString().uppercase(Locale.ROOT)),
            label = o.optString("label", ""), recipientName = o.optString("recipientName", ""),
            phone = o.optString("phone", ""), address = o.optString("address", ""),
            betweenStreets = o.optString("betweenStreets", ""), city = o.optString("city", ""),
            country = o.optString("country", "TT"),
        )
    }
}
