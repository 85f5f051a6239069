package com.pridevex.average

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.After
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

    @Test
    fun firstStartShowsTheFirstOnboardingImage() {
        val scenario = TestApp.launch(compose)
        val screen = TestApp.screenshot(scenario)
        // onboarding_screen_title is a blue shape filling the middle of the screen.
        assertEquals(0xFF1565C0.toInt(), screen.getPixel(screen.width / 2, screen.height / 2))
        compose.onNodeWithText("Stock List").assertDoesNotExist()
    }

    @Test
    fun laterStartOpensStockList() {
        TestApp.finishOnboarding()
        TestApp.launch(compose)
        compose.waitForText("Stock List")
        compose.onNodeWithText("CODE").assertExists()
    }
}
