package com.pridevex.average

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

fun ComposeTestRule.waitForText(text: String) = waitUntil(15_000) {
    onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
}

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NavigationTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() = TestApp.reset()

    @After
    fun tearDown() = TestApp.close()

    @Test
    fun onboardingShowsSevenPagesInOrderThenStockListAndSavesTheStatus() {
        val scenario = TestApp.launch(compose)
        val colours = listOf(0xFF1565C0, 0xFF6A1B9A, 0xFF00838F, 0xFFEF6C00, 0xFFAD1457, 0xFF558B2F, 0xFF4E342E)
        for (colour in colours) {
            compose.onNodeWithText("Stock List").assertDoesNotExist()
            val screen = TestApp.screenshot(scenario)
            assertEquals(colour.toInt(), screen.getPixel(screen.width / 2, screen.height / 2))
            // The click action without a touch: no ripple darkens the next page's pixels.
            compose.onNode(hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        }
        compose.waitForText("Stock List")
        val app = ApplicationProvider.getApplicationContext<StockRecordApp>()
        assertTrue(runBlocking { app.container.dataStoreRepository.isFinishOnboarding.first() })
    }
}
