/*
 * Callable that checks the pending adjustment qty and price held in Compose state and, if they
 * pass, appends a note record built by stockNote to the history and sets the confirmation flag;
 * otherwise it shows a short toast.
 */
package com.pridevex.average.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.pridevex.average.model.StockEntryInput
import com.pridevex.average.utils.CommonUtils
import com.pridevex.average.utils.StockNote

/**
 * Records are appended to the list the caller passes in, so the caller sees them.
 */
internal class SaveEntryAction(
    private val recordHistory: MutableList<String>,
    private val stockNote: StockNote,
    private val stockEntry: StockEntryInput,
    private val utils: CommonUtils,
    private val context: Context,
    private val adjustmentQty: MutableState<String>,
    private val adjustmentPrice: MutableState<String>,
    private val adjustmentAverage: MutableState<String>,
    private val additionalNote: MutableState<String>,
    private val stockAdjustConfirmation: MutableState<Boolean>
) : () -> Unit {
    /**
     * State values are read on each call, not at construction, so the latest edits are used.
     */
    override fun invoke() {
        if (validateInput(adjustmentQty.value, adjustmentPrice.value)) {
            recordHistory.add(
                stockNote.stockEditNoteRecord(
                    stockEntry,
                    utils,
                    adjustmentQty.value,
                    adjustmentPrice.value,
                    adjustmentAverage.value,
                    additionalNote.value
                )
            )
            // Set only after a successful append, so rejected input never raises the confirmation.
            stockAdjustConfirmation.value = true
        } else Toast.makeText(context, "Please enter a valid qty & price", Toast.LENGTH_SHORT)
            .show()
    }
}
