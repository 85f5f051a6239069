/*
 * Robolectric tests of the stock list screen and its dialogs: listing and expanding cards, adding
 * a stock with its generated note, and refusing a duplicate code in the same currency. They also
 * cover number input filtering, selling part of a holding, deleting, and the summary of totals per
 * currency. Every test clears the stored state, marks onboarding done and launches with the stocks
 * it passes to start. It then checks both the screen and, through TestApp.stocks, what Room holds.
 * Toast texts are read from Robolectric's ShadowToast.
 */
package com.pridevex.average

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pridevex.average.model.Stock
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class StockListTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The expected date for new notes, in the same pattern and locale as the app's history lines.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    @Before
    fun setUp() {
        TestApp.reset()
        TestApp.finishOnboarding()
    }

    @After
    fun tearDown() = TestApp.close()

    /**
     * Stocks are stored before launch, so the list's first query already sees them. With no
     * arguments, the app launches on an empty store.
     */
    private fun start(vararg stocks: Stock) {
        TestApp.store(*stocks)
        TestApp.launch(compose)
        compose.waitForText("Stock List")
    }

    /**
     * Only editable fields carry a SetText action, so this finds the field rather than any plain
     * label with the same words.
     */
    private fun field(label: String) = compose.onNode(hasText(label) and hasSetTextAction())

    private fun type(label: String, text: String) = field(label).performScrollTo().performTextInput(text)

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * Rows arrive from the database after launch, so the test waits before clicking, and the click
     * expands the card.
     */
    private fun openCard(code: String) {
        compose.waitForText(code)
        compose.onNodeWithText(code).performClick()
    }

    @Test
    fun listShowsStocksSortedByCodeAndACardExpands() {
        // XYZ is stored before ABC, so ABC appearing first proves the list is sorted and not in
        // insertion order.
        start(TestApp.stock("XYZ", "IDR", 2.0, 500.0), TestApp.stock("ABC", "USD", 40.0, 1000.0))
        compose.waitForText("ABC")
        compose.onNodeWithText("TOTAL VALUE").assertExists()
        val top = { code: String -> compose.onNodeWithText(code).fetchSemanticsNode().positionInRoot.y }
        // A smaller y means higher on the screen.
        assertTrue(top("ABC") < top("XYZ"))
        compose.onNodeWithText("USD 1,000.00").assertExists()
        // Card actions stay hidden until the card is clicked.
        compose.onNodeWithText("SELL").assertDoesNotExist()
        compose.onNodeWithText("ABC").performClick()
        // The average is 1000 / 40 = 25.
        compose.onNodeWithText("Qty: 40.00 (Average: USD 25.00)").assertExists()
        compose.onNodeWithText("SELL").assertExists()
        compose.onNodeWithContentDescription("Delete").assertExists()
        compose.onNodeWithContentDescription("Edit").assertExists()
    }

    @Test
    fun addStockWritesTheNoteAndStoresTheStock() {
        start()
        // With no stocks, the list shows this two-line placeholder.
        compose.onNodeWithText("you still haven't\nadded any stock yet").assertExists()
        compose.onNodeWithContentDescription("Add Stock").performClick()
        // The code has spaces around it and is lower case, while the stored code is ABC, so the
        // input is trimmed and upper-cased. The currency is upper-cased the same way.
        type("STOCK CODE", " abc ")
        type("QTY", "40")
        type("CURRENCY", "usd")
        // NOTE stays disabled until the total has been entered.
        compose.onNodeWithText("NOTE").performScrollTo().assertIsNotEnabled()
        type("TOTAL VALUE", "1000")
        type("ADDITIONAL NOTES", "first lot")
        // AVERAGE shows 1000 / 40 = 25.00 once both the quantity and the total are set.
        compose.onNode(hasText("AVERAGE") and hasText("25.00")).assertExists()
        compose.onNodeWithText("NOTE").performScrollTo().assertIsEnabled()
        compose.onNodeWithText("NOTE").performClick()
        // The note combines the quantity, code, derived price and total, with the additional note
        // after a blank line.
        val note = "$today : Added 40.00 ABC's shares at USD 25.00 with total value of USD 1,000.00" +
            "\n\nAdditional Note: first lot"
        compose.onNodeWithText(note, substring = true).assertExists()
        click("Confirm")
        // The insert runs off the test thread, so the test polls the store.
        compose.waitUntil(15_000) { TestApp.stocks().isNotEmpty() }
        assertEquals("Stock Added", ShadowToast.getTextOfLatestToast())
        val stock = TestApp.stocks().single()
        assertEquals(listOf("ABC", "USD", note), listOf(stock.stockCode, stock.currency, stock.stockNote))
        assertEquals(listOf(40.0, 1000.0, 25.0), listOf(stock.qty, stock.totalValue, stock.buyPrice))
        // The first history entry is the same text as the note.
        assertEquals(listOf(note), stock.recordHistory)
        // After saving, the add form is gone and the new card shows its total.
        field("STOCK CODE").assertDoesNotExist()
        compose.onNodeWithText("USD 1,000.00").assertExists()
    }

    @Test
    fun sameCodeInSameCurrencyIsRefusedAndAnotherCurrencyPasses() {
        start(TestApp.stock("ABC", "USD", 40.0, 1000.0))
        compose.onNodeWithContentDescription("Add Stock").performClick()
        type("STOCK CODE", "ABC")
        type("QTY", "10")
        type("CURRENCY", "USD")
        type("TOTAL VALUE", "100")
        compose.onNodeWithText("NOTE").performScrollTo().performClick()
        // The code and currency match the stored stock, so a toast appears and no confirmation
        // dialog opens.
        assertEquals("Stock code with the same currency already exists", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("Confirm").assertDoesNotExist()
        // The currency field now shows USD, so it is found by that text. IDR makes the pair new.
        field("USD").performTextReplacement("IDR")
        compose.onNodeWithText("NOTE").performScrollTo().performClick()
        click("Confirm")
        // Two rows: the original ABC in USD and the new ABC in IDR.
        compose.waitUntil(15_000) { TestApp.stocks().size == 2 }
        assertEquals("Stock Added", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun quantityAndTotalTakeACommaAndRefuseWhatIsNoNumber() {
        start()
        compose.onNodeWithContentDescription("Add Stock").performClick()
        // Input that does not parse as a number is dropped with a toast, and the field stays
        // empty.
        type("QTY", "1.2.3")
        assertEquals("Please enter a valid number", ShadowToast.getTextOfLatestToast())
        field("QTY").assertTextEquals("QTY", "")
        // The toast is cleared so the next assertion cannot pass on the earlier one.
        ShadowToast.reset()
        type("TOTAL VALUE", "1.2.3")
        assertEquals("Please enter a valid number", ShadowToast.getTextOfLatestToast())
        field("TOTAL VALUE").assertTextEquals("TOTAL VALUE", "")
        // Commas are taken as decimal points: 2,5 becomes 2.5 and 10,5 becomes 10.5, giving an
        // average of 10.5 / 2.5 = 4.20.
        type("QTY", "2,5")
        type("TOTAL VALUE", "10,5")
        field("QTY").assertTextEquals("QTY", "2.5")
        field("TOTAL VALUE").assertTextEquals("TOTAL VALUE", "10.5")
        compose.onNode(hasText("AVERAGE") and hasText("4.20")).assertExists()
    }

    @Test
    fun sellChecksTheQuantityAndReducesTheHolding() {
        start(TestApp.stock("ABC", "USD", 40.0, 1000.0))
        openCard("ABC")
        click("SELL")
        compose.onNodeWithText("SELL STOCK").assertExists()
        // minus and plus: the only clickable nodes with no text or description that are no field or box
        val minusPlus = compose.onAllNodes(
            hasClickAction() and !isToggleable() and !hasSetTextAction() and
                SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) and
                SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)
        )
        // The quantity field starts at 0, where the minus button is disabled.
        minusPlus[0].assertIsNotEnabled()
        // 41 is more than the 40 held, so an error appears and no confirmation toggle is offered.
        field("0").performTextReplacement("41")
        compose.onNodeWithText("Sell quantity must be less than or equal to 40.0").assertExists()
        compose.onNode(isToggleable()).assertDoesNotExist()
        field("41").performTextReplacement("3")
        // Plus raises 3 to 4 and enables minus again.
        minusPlus[1].performClick()
        minusPlus[0].assertIsEnabled()
        field("4").assertExists()
        compose.onNodeWithText("Sell quantity", substring = true).assertDoesNotExist()
        field("Note").performTextInput("profit")
        // The dialog's SELL is the last node with that text. It stays disabled until the toggle is
        // on.
        val sell = compose.onAllNodesWithText("SELL").onLast()
        sell.assertIsNotEnabled()
        compose.onNode(isToggleable()).performClick()
        // Even with the toggle on, a quantity over the limit disables SELL again.
        field("4").performTextReplacement("41")
        sell.assertIsNotEnabled()
        field("41").performTextReplacement("4")
        sell.assertIsEnabled().performClick()
        // 40 − 4 = 36 shares remain.
        compose.waitUntil(15_000) { TestApp.stocks().single().qty == 36.0 }
        assertEquals("Share quantity has been reduced", ShadowToast.getTextOfLatestToast())
        val stock = TestApp.stocks().single()
        // 1000 − 4 × 25 = 900, since the average price stays at 25.
        assertEquals(900.0, stock.totalValue, 0.0)
        // The sell line carries the stock's own date.
        assertEquals("2026-01-02 : Sold 4.00 shares\n\nAdditional Note: profit", stock.recordHistory.last())
        // The sale adds one line to the single stored entry.
        assertEquals(2, stock.recordHistory.size)
    }

    @Test
    fun deleteRemovesTheStock() {
        start(TestApp.stock("ABC", "USD", 40.0, 1000.0))
        openCard("ABC")
        compose.onNodeWithContentDescription("Delete").performClick()
        compose.onNodeWithText("Are you sure you want to delete this record?").assertExists()
        // This matches by text, so it hits the dialog button and not the icon, whose Delete is a
        // content description.
        click("Delete")
        compose.waitUntil(15_000) { TestApp.stocks().isEmpty() }
        assertEquals("Stock has been deleted", ShadowToast.getTextOfLatestToast())
        compose.waitForText("you still haven't\nadded any stock yet")
    }

    @Test
    fun infoSumsTheTotalsOfEachCurrency() {
        // USD sums to 1000.5 + 250.25 = 1250.75, and IDR alone is 500.
        start(
            TestApp.stock("ABC", "USD", 40.0, 1000.5), TestApp.stock("DEF", "USD", 1.0, 250.25),
            TestApp.stock("XYZ", "IDR", 2.0, 500.0)
        )
        compose.onNodeWithContentDescription("Info").performClick()
        compose.waitForText("1,250.75")
        compose.onNodeWithText("USD").assertExists()
        compose.onNodeWithText("IDR").assertExists()
        compose.onNodeWithText("500.00").assertExists()
        // A currency that comes while the summary is open gets its sum too.
        TestApp.store(TestApp.stock("JKL", "EUR", 1.0, 99.5))
        // The summary updates from the stored data without being reopened.
        compose.waitForText("EUR")
        compose.waitForText("99.50")
    }
}
