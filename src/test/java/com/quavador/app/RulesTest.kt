/*
 * Plain JVM tests of the model rules behind the screens: delivery text, profile JSON round trips,
 * delivery address fallback, the select and remove profile updates, and search URL encoding.
 */
package com.quavador.app

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RulesTest {
    private val cuba = MTAddress(recipientName = "Ana", address = "Calle 5", betweenStreets = "A y B", city = "Havana", country = "CU")
    private val tt = MTAddress(label = "Trabajo", city = "Arima")

    @Test fun deliveryDetailsSkipEmptyFieldsAndUnknownCountries() {
        assertEquals("Ana, Calle 5, entre A y B, Havana, Cuba", cuba.getDeliveryDetails())
        assertEquals("Arima, Trinidad y Tobago", tt.getDeliveryDetails())
        // With every field empty and an unknown country code, nothing is left, so the text is
        // empty, with no stray separator.
        assertEquals("", MTAddress(country = "ZZ").getDeliveryDetails())
    }

    @Test fun profileJsonRoundTripAndDeliveryFallback() {
        val p = MTProfile(name = "Ana", addresses = listOf(cuba, tt), selectedAddressID = tt.id, pushOffers = false)
        assertEquals(p, MTProfile.fromJson(JSONObject(p.toJson().toString())))
        assertNull(MTProfile.fromJson(JSONObject(p.copy(selectedAddressID = null).toJson().toString())).selectedAddressID)
        assertEquals(tt, p.getDeliveryAddress())
        // An id matching no address falls back to the first address. With no addresses the result
        // is null, whatever the id.
        assertEquals(cuba, p.copy(selectedAddressID = "gone").getDeliveryAddress())
        assertNull(MTProfile(selectedAddressID = cuba.id).getDeliveryAddress())
    }

    @Test fun removalClearsOnlyItsOwnSelection() {
        val p = SelectAddressUpdate(tt)(MTProfile(addresses = listOf(cuba, tt)))
        assertEquals(tt.id, p.selectedAddressID)
        assertEquals(listOf(tt), RemoveAddressUpdate(cuba)(p).addresses)
        // Removing another address keeps the selection; only removing the selected one clears it.
        assertEquals(tt.id, RemoveAddressUpdate(cuba)(p).selectedAddressID)
        assertNull(RemoveAddressUpdate(tt)(p).selectedAddressID)
    }

    /**
     * Spaces become +, & becomes %26, and é becomes its percent-encoded UTF-8 bytes.
     */
    @Test fun searchUrlIsFormEncoded() =
        assertEquals("${Store.BASE}/search?query=pan+dulce+%26+caf%C3%A9", Store.searchUrl("pan dulce & café"))
}
