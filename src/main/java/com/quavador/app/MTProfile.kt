/*
 * Holds the user's profile and converts it to and from a JSONObject. toJson nests each address via
 * MTAddress.toJson, and fromJson rebuilds them with MTAddress.fromJson, filling defaults for
 * missing keys. getDeliveryAddress picks the checkout address from the saved list using
 * selectedAddressID.
 */
package com.quavador.app

import org.json.JSONArray
import org.json.JSONObject

/**
 * Perfil del usuario: identidad, direcciones y preferencias.
 */
data class MTProfile(
    var name: String = "",
    var phone: String = "",
    var homeAddress: MTAddress = MTAddress(label = "Casa"),
    var addresses: List<MTAddress> = emptyList(),
    var selectedAddressID: String? = null,
    var hearing: String = "ninguna",
    var pushOffers: Boolean = true,
    var emailOffers: Boolean = true,
) {
    /**
     * La dirección elegida para el checkout: la guardada seleccionada o, si no hay, la primera
     * guardada.
     */
    fun getDeliveryAddress(): MTAddress? {
        // A selectedAddressID that matches no saved address also leaves selected null, so a stale
        // id falls back like a missing one.
        val selected = if (selectedAddressID != null)
            addresses.firstOrNull { it.id == selectedAddressID } else null
        // With an empty addresses list the result is null; homeAddress is never returned here.
        return selected ?: addresses.firstOrNull()
    }

    fun toJson(): JSONObject {
        val arr = JSONArray().apply { for (a in addresses) put(a.toJson()) }
        // A null selection is written as JSONObject.NULL, which fromJson detects with isNull.
        return JSONObject()
            .put("name", name).put("phone", phone).put("homeAddress", homeAddress.toJson())
            .put("addresses", arr)
            .put("selectedAddressID", selectedAddressID ?: JSONObject.NULL)
            .put("hearing", hearing).put("pushOffers", pushOffers).put("emailOffers", emailOffers)
    }

    companion object {
        fun fromJson(o: JSONObject): MTProfile {
            val list = mutableListOf<MTAddress>()
            val a = o.optJSONArray("addresses")
            // Every array element must be an object, since getJSONObject throws JSONException
            // otherwise.
            if (a != null) for (i in 0 until a.length()) list.add(MTAddress.fromJson(a.getJSONObject(i)))
            // A missing homeAddress becomes a new address labeled "Casa" with a fresh random id.
            val home = o.optJSONObject("homeAddress")?.let { MTAddress.fromJson(it) } ?: MTAddress(label = "Casa")
            // Missing keys take the constructor's defaults, for example hearing "ninguna" and both
            // offer flags true.
            return MTProfile(
                name = o.optString("name", ""), phone = o.optString("phone", ""),
                homeAddress = home, addresses = list,
                selectedAddressID = if (o.isNull("selectedAddressID")) null else o.optString("selectedAddressID", null),
                hearing = o.optString("hearing", "ninguna"),
                pushOffers = o.optBoolean("pushOffers", true),
                emailOffers = o.optBoolean("emailOffers", true),
            )
        }
    }
}
