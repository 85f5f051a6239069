/*
 * Callable that resets the shared confirmation state to false on each invocation.
 */
package com.pridevex.average.screen

import androidx.compose.runtime.MutableState

internal class ClearConfirmationAction(
    private val stockAdjustConfirmation: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        stockAdjustConfirmation.value = false
    }
}
