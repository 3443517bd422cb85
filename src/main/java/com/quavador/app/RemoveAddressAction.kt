/*
 * When invoked, passes Profile.update a RemoveAddressUpdate for the captured address.
 */
package com.quavador.app

class RemoveAddressAction(private val address: MTAddress) : () -> Unit {
    override fun invoke() {
        Profile.update(RemoveAddressUpdate(address))
    }
}
