package com.pridevex.average.screen

import com.pridevex.average.navigation.NavigationDestination

/**
 * Takes no arguments; navigate using the route directly.
 */
object StockListScreen : NavigationDestination {
    override val route = "stock_list"
    override val title = "Stock List"

}
