/*
 * Shared Robolectric helpers: a wait on text, plus TestApp, which resets the app's singletons,
 * seeds and reads Room through the app's own container, builds sample stocks, launches and closes
 * MainActivity, and takes screenshots. Tests call reset first, then store or finishOnboarding,
 * then launch, and call close in tearDown. launch records the scenario so that close can end it.
 */
package com.pridevex.average

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.pridevex.average.model.Stock
import com.pridevex.average.model.StockDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * Polls for up to 15 seconds until any node shows the text. waitUntil throws a timeout exception
 * if none ever does.
 */
fun ComposeTestRule.waitForText(text: String) = waitUntil(15_000) {
    onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
}

/**
 * Test helpers: the app's process-wide singletons (Room database, DataStore) outlive one test in
 * Robolectric's sandbox, so each test starts them anew before MainActivity is launched.
 */
object TestApp {
    /**
     * This is a getter, so each use fetches the current application instead of keeping one
     * captured object.
     */
    private val app get() = ApplicationProvider.getApplicationContext<StockRecordApp>()

    fun reset() {
        // Closes and nulls the StockDatabase singleton held in its static Instance field. The safe
        // cast copes with a database that was never opened. The field names must match the
        // compiled ones, or reflection throws NoSuchFieldException.
        StockDatabase::class.java.getDeclaredField("Instance").apply { isAccessible = true }.let {
            (it.get(null) as StockDatabase?)?.close()
            it.set(null, null)
        }
        // The top-level DataStore delegate keeps its instance in INSTANCE, so nulling it makes the
        // next read of the delegate build a new DataStore.
        val delegate = Class.forName("com.pridevex.average.di.DefaultAppContainerKt")
            .getDeclaredField("dataStore\$delegate").apply { isAccessible = true }.get(null)
        delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
    }

    /**
     * runBlocking waits for the write, so the status is stored before the caller launches.
     */
    fun finishOnboarding() = runBlocking {
        app.container.dataStoreRepository.saveOnboardingStatus(true)
    }

    fun store(vararg stocks: Stock) = runBlocking {
        // Stocks are inserted one by one, in argument order.
        stocks.forEach { app.container.stockRepository.insertStock(it) }
    }

    fun stocks(): List<Stock> = runBlocking {
        // first() takes the flow's current list and returns without waiting for more.
        app.container.stockRepository.getAllStocks().first()
    }

    /**
     * buyPrice is total / qty, so qty 40 and total 1000 give 25, while qty 0 would give Infinity
     * or NaN. Every sample shares the same date, note and single history line.
     */
    fun stock(code: String, currency: String, qty: Double, total: Double) = Stock(
        stockCode = code, currency = currency, buyPrice = total / qty, qty = qty, totalValue = total,
        date = "2026-01-02", stockNote = "note", recordHistory = listOf("2026-01-02 : first")
    )

    private var scenario: ActivityScenario<MainActivity>? = null

    fun launch(compose: ComposeTestRule): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also {
            scenario = it
            // waitForIdle lets the first composition and pending main-looper work settle before
            // the test inspects the screen.
            compose.waitForIdle()
        }

    /** Ends the launched activity, so that no window of it outlives its test. */
    fun close() {
        scenario?.close()
        scenario = null
    }

    /** The activity's window as pixels; needs @GraphicsMode(NATIVE). */
    fun screenshot(scenario: ActivityScenario<MainActivity>): Bitmap {
        var bitmap: Bitmap? = null
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val image = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            // PixelCopy calls back on the main looper, so the bitmap is set only when that looper
            // runs.
            PixelCopy.request(activity.window, image, { bitmap = image }, Handler(Looper.getMainLooper()))
        }
        // Idling the main looper runs the pending copy callback before the bitmap is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Throws NullPointerException if the callback never ran.
        return bitmap!!
    }
}
