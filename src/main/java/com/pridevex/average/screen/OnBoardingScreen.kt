package com.pridevex.average.screen

import com.pridevex.average.navigation.NavigationDestination

/**
 * Takes no arguments, so the route is used unchanged.
 */
object OnBoardingScreen : NavigationDestination {
    override val route = "onboarding_screen"
    override val title = "Onboarding Screen"
}
