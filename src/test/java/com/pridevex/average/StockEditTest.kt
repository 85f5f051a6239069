/*
 * Drives the stock edit screen end to end. Each test stores one USD stock of 40 shares worth 1000,
 * opens it from the list through its Edit icon and waits for the price field. For the length of
 * each test, Room's disk work is sent to its own looper thread; afterwards the delegate is removed
 * and the thread is stopped. The tests cover saving an adjustment with its new average and
 * history, the check for a missing quantity or price, and working out the price from a typed
 * total.
 */
package com.pridevex.average

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class StockEditTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    // The test's effect dispatcher resumes Confirm's coroutine on Room's thread, where its toast
    // needs a Looper (on a device it resumes on the main thread): Room works on a looper thread.
    private val roomThread = HandlerThread("room").apply { start() }

    @Before
    fun setUp() {
        TestApp.reset()
        // executeOnDiskIO posts to this Handler, so Room's background tasks run one at a time in
        // posting order on the looper thread.
        val room = Handler(roomThread.looper)
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) { room.post(runnable) }
            // Main-thread posts and the main-thread check both use the main looper, which under
            // Robolectric is the test thread.
            override fun postToMainThread(runnable: Runnable) { Handler(Looper.getMainLooper()).post(runnable) }
            override fun isMainThread() = Looper.getMainLooper().isCurrentThread
        })
        // Onboarding is marked done before launch so that the app opens on the list.
        TestApp.finishOnboarding()
        // 40 shares with a total of 1000 give a buy price of 1000 / 40 = 25, which appears as USD
        // 25.00.
        TestApp.store(TestApp.stock("ABC", "USD", 40.0, 1000.0))
        TestApp.launch(compose)
        compose.waitForText("ABC")
        // Tapping the code expands the card, which shows the Edit icon.
        compose.onNodeWithText("ABC").performClick()
        compose.onNodeWithContentDescription("Edit").performClick()
        compose.waitForText("Price (USD)")
    }

    @After
    fun tearDown() {
        TestApp.close()
        // The default executor is restored before the looper thread quits, so later tests do not
        // post to a dead thread.
        ArchTaskExecutor.getInstance().setDelegate(null)
        roomThread.quitSafely()
    }

    /**
     * Only a text field has a SetText action, so this picks the field whose label matches and
     * skips plain text with the same words. Scrolling brings the field on screen before input.
     */
    private fun field(label: String) = compose.onNode(hasText(label) and hasSetTextAction()).performScrollTo()

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun adjustmentIsSavedWithItsAverageAndHistory() {
        compose.onNodeWithText("Stock Adjustment").assertExists()
        compose.onNodeWithText("USD 25.00").assertExists()
        field("Price (USD)").performTextInput("30")
        field("QTY").performTextInput("10")
        field("Additional Note").performTextInput("top up")
        // Adding 10 shares at 30 is a lot worth 300. The new average is (1000 + 300) / (40 + 10) =
        // 1300 / 50 = 26.
        field("Total Value").assert(hasText("300.00"))
        field("Average Price").assert(hasText("26.00"))
        click("Save Change")
        compose.onNodeWithText("Are you sure to save?").assertExists()
        compose.onNodeWithText("Confirm").performClick()
        // The write happens on the room thread, so the test polls the database itself for 40 + 10
        // = 50 shares.
        compose.waitUntil(15_000) { TestApp.stocks().single().qty == 50.0 }
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        val stock = TestApp.stocks().single()
        assertEquals(listOf(1300.0, 26.0), listOf(stock.totalValue, stock.buyPrice))
        // The history line carries today's date in this pattern and the default locale, so the
        // expected text is built the same way.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val line = "$today : Added 10.00 shares at USD 30.00, adjusted average price to USD 26.00" +
            "\n\nAdditional Note: top up"
        // The new line follows the stored first line, and the additional note comes after a blank
        // line.
        assertEquals(listOf("2026-01-02 : first", line), stock.recordHistory)
        // After saving, the price field shows only its label again.
        field("Price (USD)").assert(hasText("Price (USD)") and !hasText("30"))

        click("Stock Adjustment History")
        val top = { text: String -> compose.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y }
        // The history screen lists the newest entry above the older one, which is the reverse of
        // the stored order.
        assertTrue(top(line) < top("2026-01-02 : first"))

        click("Cancel")
        // Cancel leaves the edit screen, and the list card then shows the new total with a
        // thousands separator.
        compose.waitForText("USD 1,300.00")
    }

    @Test
    fun saveChangeNeedsQtyAndPrice() {
        field("Price (USD)").performTextInput("30")
        click("Save Change")
        // With only a price entered, saving shows this toast and opens no confirmation dialog.
        assertEquals("Please enter a valid qty & price", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("Notice!").assertDoesNotExist()
    }

    @Test
    fun typedTotalGivesThePriceBack() {
        field("QTY").performTextInput("10")
        field("Total Value").performTextInput("600")
        // The price is total divided by quantity, 600 / 10 = 60.0, shown unformatted. The average
        // is (1000 + 600) / 50 = 32.00.
        field("Price (USD)").assert(hasText("60.0"))
        field("Average Price").assert(hasText("32.00"))
    }
}
