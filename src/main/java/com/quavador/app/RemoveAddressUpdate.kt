package com.quavador.app

class RemoveAddressUpdate(private val address: MTAddress) : Function1<MTProfile, MTProfile> {
    override fun invoke(it: MTProfile): MTProfile {
        // Matches by id, so duplicates sharing that id all go; selection clears only if it pointed
        // there.
        return it.copy(
            addresses = it.addresses.filter { a -> a.id != this.address.id },
            selectedAddressID = if (it.selectedAddressID == this.address.id) null else it.selectedAddressID)
    }
}
