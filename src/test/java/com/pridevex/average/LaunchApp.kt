/*
 * A single manual run that launches the app with whatever state is already stored. It dumps the
 * unmerged semantics tree to standard output and writes a screenshot as a PNG. Unlike the other
 * tests, it neither resets the stored state nor closes the activity.
 */
package com.pridevex.average

import android.graphics.Bitmap
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as the launcher would (MainActivity with the manifest's StockRecordApp), prints
 * what the screen shows and saves it to target/screen.png. Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val scenario = TestApp.launch(compose)
        // The unmerged tree lists every node, including text that merging would fold into its
        // parent.
        println(compose.onRoot(useUnmergedTree = true).printToString())
        // A relative path, resolved against the working directory of the test run.
        val file = File("target/screen.png")
        // PNG is lossless, so the quality argument of 100 has no effect.
        file.outputStream().use { TestApp.screenshot(scenario).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to ${file.absolutePath}")
    }
}
