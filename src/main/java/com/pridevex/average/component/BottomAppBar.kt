
/*
 * Draws a Material 3 bottom app bar that holds one padded row with a fixed text label.
 */
package com.pridevex.average.component

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Takes no parameters, so every caller gets identical content.
 */
@Composable
fun AvBottomAppBar() {
  BottomAppBar {
    // The 16dp padding applies on all four sides.
    Row(Modifier.padding(16.dp)) {
      // ComponentsTest finds the bar by this exact text, so a change here must also be made there.
      Text("Bottom App Bar Content")
    }
  }
}
