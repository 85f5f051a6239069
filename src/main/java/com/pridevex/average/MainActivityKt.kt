@file:JvmName("MainActivityKt")

package com.pridevex.average

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.pridevex.average.screen.StockListScreen
import com.pridevex.average.ui.theme.AverageTheme

/**
 * Renders only in IDE tooling, themed like the running app.
 */
@Preview(showBackground = true)
@Composable
fun GreetingPreview() {
  AverageTheme {
    StockListScreen()
  }
}
