/*
 * Builds the app's navigation graph of three destinations: onboarding, the stock list and stock
 * editing. The start route is read from StockRecordViewModel's startDestination state. Finishing
 * onboarding only saves the status through the view model, and no navigate call is made here. The
 * list opens the edit screen by adding a stock id to its route, and editing returns by popping the
 * back stack.
 */
package com.pridevex.average.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.pridevex.average.di.AppViewModelProvider
import com.pridevex.average.screen.OnBoardingScreen
import com.pridevex.average.screen.StockEditScreen
import com.pridevex.average.screen.StockListScreen
import com.pridevex.average.viewmodel.StockRecordViewModel

/**
 * Starts at onboarding until the saved status says it was finished, then at Stock List; a change
 * of the start destination rebuilds the graph there.
 */
@Composable
fun AppNavigationHost() {
    val navController = rememberNavController()
    // It is created outside the destination blocks, so it belongs to the caller's
    // ViewModelStoreOwner rather than to a back-stack entry.
    val viewModel: StockRecordViewModel = viewModel(factory = AppViewModelProvider.Factory)

    NavHost(navController = navController, startDestination = viewModel.startDestination.value) {
        composable(route = OnBoardingScreen.route) {
            OnBoardingScreen(onFinish = { viewModel.setOnboardingStatus(true) })
        }
        composable(route = StockListScreen.route) {
            // The id goes in as a path segment after StockEditScreen.route, and this must fit the
            // routeWithArgs pattern below, where stockIdArg is parsed as an Int. For example, id 7
            // gives the route followed by "/7".
            StockListScreen(
                onNavigateToStockEdit = { navController.navigate("${StockEditScreen.route}/$it") }
            )
        }
        composable(
            route = StockEditScreen.routeWithArgs,
            arguments = listOf(navArgument(StockEditScreen.stockIdArg) { type = NavType.IntType })
        ) {
            // popBackStack returns to the entry below, which is the stock list when editing was
            // opened from it.
            StockEditScreen(navigateToHome = { navController.popBackStack() })
        }
    }
}
