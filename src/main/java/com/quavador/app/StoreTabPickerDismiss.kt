/*
 * Hides the picker by setting the shared showPicker state to false when invoked.
 */
package com.quavador.app

import androidx.compose.runtime.MutableState

/** Store tab — closes the picker. */
internal class StoreTabPickerDismiss(
    private val showPicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPicker.value = false
    }
}
