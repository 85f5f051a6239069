/*
 * Contract for each screen: a navigation route string and a display title.
 */
package com.pridevex.average.navigation

interface NavigationDestination{
    val route: String
    val title: String
}
