/*
 * Callable that forwards each invocation to the navigation lambda it was given.
 */
package com.pridevex.average.screen

internal class NavigateHomeAction(
    private val navigateToHome: () -> Unit
) : () -> Unit {
    override fun invoke() {
        navigateToHome()
    }
}
