/*
 * Number helpers for the add-stock flow: a two-decimal display formatter, checks that raw quantity
 * and value text are usable, and the buy price derived as total divided by quantity. The checks
 * report problems with toasts. They either write corrected values into StockRecordViewModel's
 * stockEntry or call the caller's lambdas, so results reach the UI as side effects, not return
 * values.
 */
package com.pridevex.average.utils

import android.content.Context
import android.widget.Toast
import com.pridevex.average.model.StockEntryInput
import com.pridevex.average.model.UiState
import com.pridevex.average.model.replaceComma
import com.pridevex.average.viewmodel.StockRecordViewModel
import java.text.DecimalFormat

class CommonUtils {

    /**
     * A new "#,###.00" formatter is built on each call: 1234.5 gives "1,234.50", using the default
     * locale's symbols.
     */
    fun format(amount: Double): String {
        val formatter = DecimalFormat("#,###.00")
        return formatter.format(amount)
    }

    /**
     * True only when both strings are non-empty. It does not test that they parse.
     */
    fun checkValidNumberInput(stockEntryQty: String, totalValueCalculated: String) =
        (stockEntryQty.isNotEmpty() && totalValueCalculated.isNotEmpty()) && (stockEntryQty != "" && totalValueCalculated != "")

    fun calculatedAveragePrice(
        stockEntryQty: String,
        totalValueCalculated: String,
        viewModel: StockRecordViewModel,
        uiStateView: UiState,
    ) {
        // Average is total divided by quantity, so 1000 and 40 give "25.0". A non-numeric string
        // throws.
        if (checkValidNumberInput(stockEntryQty, totalValueCalculated) && stockEntryQty.toDouble() != 0.0
        ) {
            viewModel.stockEntry(
                uiStateView.stockEntry.copy(
                    buyPrice =
                    (totalValueCalculated.toDouble() / stockEntryQty.toDouble()).toString(),
                )
            )
        } else {
            // Clears the average when either input is empty or the quantity is 0, so an old value
            // is not left showing.
            viewModel.stockEntry(
                uiStateView.stockEntry.copy(
                    buyPrice = "",
                )
            )
        }
    }

    /**
     * More than one ',' or '.' in total rejects the text and blanks qty, so "1,000.5" is refused.
     * Otherwise replaceComma's result must parse to become qty; if it does not, qty becomes empty.
     * In that branch buyPrice is always cleared, so a stale average is not kept.
     */
    fun checkCommasAndPointOnQTY(
        it: String,
        context: Context,
        viewModel: StockRecordViewModel,
        uiStateView: UiState,

        ) {
        var commonCounter = 0
        var validNumber=""
        for (char in it) {
            if (char == ',' || char == '.' ) commonCounter++
        }
        if (commonCounter > 1) {
            Toast.makeText(context, "Please enter a valid number", Toast.LENGTH_SHORT).show()
            viewModel.stockEntry(
                uiStateView.stockEntry.copy(
                    qty = ""
                ),
            )
        } else {
           //get the stock entry first, correct the new input Qty and then copy it into new ui state
            val newQty = uiStateView.stockEntry
            try {
               replaceComma(it).toDouble()
               validNumber = replaceComma(it)
            } catch (e: NumberFormatException) {
                Toast.makeText(context, "Please enter a valid number", Toast.LENGTH_SHORT)
                    .show()
            } catch (e: Exception) {
                Toast.makeText(context, "Please enter a valid number", Toast.LENGTH_SHORT)
                    .show()
            }
            viewModel.stockEntry(newQty.copy(buyPrice = "", qty = validNumber))
        }
    }

    /**
     * Runs the same separator count and parse test as the qty check, but hands the outcome to the
     * caller: changeValue on success, clearValue on failure. calcAverage runs last in every case,
     * so the average follows the value just accepted or cleared.
     */
    fun checkCommasAndPointOnValue(
        it: String,
        context: Context,
        calcAverage: () -> Unit,
        clearValue: () -> Unit,
        changeValue: () -> Unit,

        ) {
        var commonCounter = 0
        for (char in it) {
            if (char == ',' || char == '.') commonCounter++
        }
        if (commonCounter > 1) {
            Toast.makeText(context, "Please enter a valid number", Toast.LENGTH_SHORT).show()
            clearValue.invoke()
        } else {
            try {
                replaceComma(it).toDouble()
                changeValue.invoke()
            } catch (e: NumberFormatException) {
                Toast.makeText(context, "Please enter a valid number", Toast.LENGTH_SHORT)
                    .show()
                clearValue.invoke()
            } catch (e: Exception) {
                Toast.makeText(context, "Please enter a valid number", Toast.LENGTH_SHORT)
                    .show()
                clearValue.invoke()
            }
        }
        calcAverage.invoke()
    }
}
