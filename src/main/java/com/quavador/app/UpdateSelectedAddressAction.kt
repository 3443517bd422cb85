/*
 * When invoked, passes Profile.update a SelectAddressUpdate for the captured address.
 */
package com.quavador.app

class UpdateSelectedAddressAction(private val address: MTAddress) : () -> Unit {
    override fun invoke() {
        Profile.update(SelectAddressUpdate(address))
    }
}
