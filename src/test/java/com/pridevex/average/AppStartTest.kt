/*
 * Robolectric tests of what the app shows at launch: the onboarding pages on a first start, and
 * the stock list once the onboarding status is stored. Each test resets the process-wide database
 * and DataStore before launch and closes the activity afterwards. This way a status saved in one
 * test cannot carry into the next. Onboarding pages are told apart by the colour of the centre
 * pixel of a real screenshot, which needs native graphics mode.
 */
package com.pridevex.average

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() = TestApp.reset()

    @After
    fun tearDown() = TestApp.close()

    /**
     * Samples the single middle pixel. For example, a 320 by 470 window gives (160, 235), and
     * integer division drops any half pixel.
     */
    private val center = { screen: Bitmap -> screen.getPixel(screen.width / 2, screen.height / 2) }

    @Test
    fun firstStartShowsTheFirstOnboardingImage() {
        val scenario = TestApp.launch(compose)
        // onboarding_screen_title is a blue shape filling the middle of the screen.
        assertEquals(0xFF1565C0.toInt(), center(TestApp.screenshot(scenario)))
        compose.onNodeWithText("Stock List").assertDoesNotExist()
    }

    @Test
    fun onboardingShowsSevenPagesInOrderThenStockListAndSavesTheStatus() {
        val scenario = TestApp.launch(compose)
        // One ARGB value per page, in the order the pages must appear. The Long literals exceed
        // Int's range, so toInt wraps each one to the same negative Int that getPixel returns.
        val colours = listOf(0xFF1565C0, 0xFF6A1B9A, 0xFF00838F, 0xFFEF6C00, 0xFFAD1457, 0xFF558B2F, 0xFF4E342E)
        for (colour in colours) {
            // This is checked before every page, so the list must not appear early.
            compose.onNodeWithText("Stock List").assertDoesNotExist()
            assertEquals(colour.toInt(), center(TestApp.screenshot(scenario)))
            // The click action without a touch: no ripple darkens the next page's pixels.
            compose.onNode(hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        }
        // The list appears only after the seventh click and not at once, so the test waits for it
        // instead of asserting immediately.
        compose.waitForText("Stock List")
        val app = ApplicationProvider.getApplicationContext<StockRecordApp>()
        // Reads the stored flag through the app's own container, which shows the status was saved
        // and not only displayed.
        assertTrue(runBlocking { app.container.dataStoreRepository.isFinishOnboarding.first() })
    }

    @Test
    fun laterStartOpensStockList() {
        // The status is stored before launch, as a later start would find it.
        TestApp.finishOnboarding()
        TestApp.launch(compose)
        compose.waitForText("Stock List")
        // A second text from the list screen, so a title alone cannot make the test pass.
        compose.onNodeWithText("CODE").assertExists()
    }
}
