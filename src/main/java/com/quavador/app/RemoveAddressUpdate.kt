/*
 * Copies the profile without any address whose id matches the given one.
 */
package com.quavador.app

class RemoveAddressUpdate(private val address: MTAddress) : (MTProfile) -> MTProfile {
    override fun invoke(profile: MTProfile): MTProfile {
        // The selection is cleared only if it pointed at the removed id.
        return profile.copy(
            addresses = profile.addresses.filter { a -> a.id != address.id },
            selectedAddressID = if (profile.selectedAddressID == address.id) null else profile.selectedAddressID)
    }
}
