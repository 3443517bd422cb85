package com.quavador.app

/**
 * Keeps every other profile field; only selectedAddressID changes, to the address's id.
 */
class SelectAddressUpdate(private val address: MTAddress) : Function1<MTProfile, MTProfile> {
    override fun invoke(it: MTProfile): MTProfile {
        return it.copy(selectedAddressID = this.address.id)
    }
}
