/*
 * Checks that AvBottomAppBar renders its text by launching the real activity and then replacing
 * its whole content with the bar alone.
 */
package com.pridevex.average

import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pridevex.average.component.AvBottomAppBar
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ComponentsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() = TestApp.close()

    @Test
    fun bottomAppBarRendersItsContent() {
        // Launching MainActivity opens the app's singletons, so they are reset first, as in the
        // other tests.
        TestApp.reset()
        TestApp.launch(compose).onActivity { it.setContent { AvBottomAppBar() } }
        compose.onNodeWithText("Bottom App Bar Content").assertExists()
    }
}
