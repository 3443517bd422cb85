/*
 * Copies the profile with its selected address id set to this address's id.
 */
package com.quavador.app

class SelectAddressUpdate(private val address: MTAddress) : (MTProfile) -> MTProfile {
    override fun invoke(profile: MTProfile): MTProfile {
        return profile.copy(selectedAddressID = address.id)
    }
}
