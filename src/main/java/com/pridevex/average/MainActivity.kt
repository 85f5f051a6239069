/*
 * Starts the app by showing the splash screen, letting content draw behind the system bars, and
 * then handing the UI to the navigation host inside the app theme; the preview shows only the
 * stock list.
 */
package com.pridevex.average

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.pridevex.average.navigation.AppNavigationHost
import com.pridevex.average.screen.StockListScreen
import com.pridevex.average.ui.theme.AverageTheme

class MainActivity : ComponentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    // This is called before super.onCreate because the splash screen library needs it installed
    // before the activity is created.
    installSplashScreen()
    super.onCreate(savedInstanceState)
    enableEdgeToEdge()
    setContent {
      AverageTheme {
        AppNavigationHost()
      }
    }
  }
}

@Preview(showBackground = true)
@Composable
fun GreetingPreview() {
  AverageTheme {
    StockListScreen()
  }
}
