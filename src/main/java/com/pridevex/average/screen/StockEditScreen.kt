package com.pridevex.average.screen

import com.pridevex.average.navigation.NavigationDestination

object StockEditScreen: NavigationDestination {
    override val route = "stock_edit"
    override val title = "Stock Edit"
    const val stockIdArg = "stockId"
    /**
     * Gives "stock_edit/{stockId}"; the braces name the argument read back through stockIdArg.
     */
    val routeWithArgs = "$route/{$stockIdArg}"
}
