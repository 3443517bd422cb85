/*
 * Loads an existing address into the shared editing state and marks that edit as not new.
 */
package com.quavador.app

import androidx.compose.runtime.MutableState

class SetEditingAddressAction(
    private val address: MTAddress,
    private val editing: MutableState<MTAddress>,
    private val isNew: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        editing.value = address
        isNew.value = false
    }
}
