/*
 * Renders a modal bottom sheet form for one stock entry: code, quantity, currency, total value, a
 * note and a read-only average. Code and currency edits are written straight into the view model's
 * stockEntry. Quantity and total value edits go through CommonUtils checks instead. Total value
 * and note are state held by the caller and changed through callbacks. NOTE stays disabled until
 * quantity and buyPrice are both filled; pressing it records the note and then opens the
 * confirmation dialog.
 */
package com.pridevex.average.component

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.pridevex.average.model.UiState
import com.pridevex.average.model.replaceComma
import com.pridevex.average.utils.CommonUtils
import com.pridevex.average.utils.StockNote
import com.pridevex.average.viewmodel.StockRecordViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StockEntryBottomSheet(
    closeDrawer: () -> Unit,
    viewModel: StockRecordViewModel,
    uiStateView: UiState,
    utils: CommonUtils,
    context: Context,
    calcAverage: () -> Unit,
    openConfirmationDialog: () -> Unit,
    totalValueCalculated: String,
    changeTotalValueCalc: (String) -> Unit,
    clearTotalValueCalc: () -> Unit,
    additionalNote: String,
    onChangeAdditionalNote: (String) -> Unit
) {
    // Not wrapped in remember, so a new StockNote is built on every recomposition.
    val note = StockNote()

    // Dismissing the sheet by swiping or tapping outside calls closeDrawer, the same action as the
    // SAVE button.
    ModalBottomSheet(onDismissRequest = closeDrawer) {
        // verticalScroll lets the form scroll when its fields are taller than the sheet.
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp, vertical = 32.dp)
            .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each keystroke is trimmed and upper-cased before it is stored, so typing " aapl"
            // stores "AAPL" and spaces vanish at once.
            SimpleTextFieldWithHeader(
                label = "STOCK CODE",
                value = uiStateView.stockEntry.stockCode,
                onValueChange = {
                    viewModel.stockEntry(uiStateView.stockEntry.copy(stockCode = it.trim()
                        .uppercase()))
                }
            )

            // The raw text is not stored here; checkCommasAndPointOnQTY gets it with the view
            // model and current state and decides what to write. Pressing Done runs calcAverage.
            SimpleTextFieldWithHeader(
                label = "QTY",
                value = uiStateView.stockEntry.qty,
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done,
                onValueChange = {
                    utils.checkCommasAndPointOnQTY(it, context, viewModel, uiStateView)
                },
                keyboardActions = { calcAverage() }
            )
            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                SimpleTextFieldWithHeader(
                    modifier = Modifier.weight(1f),
                    label = "CURRENCY",
                    value = uiStateView.stockEntry.currency,
                    onValueChange = {
                        viewModel.stockEntry(uiStateView.stockEntry.copy(currency = it.trim().uppercase()))
                    }
                )

                // The weights 1 : 0.2 : 1.8 add up to 3, so currency takes a third of the row
                // width, the gap a fifteenth and total value three fifths.
                Spacer(modifier = Modifier.weight(0.2f))
                // The value comes from the caller's totalValueCalculated, not from stockEntry. The
                // util gets three callbacks (recalculate, clear, and store with commas passed
                // through replaceComma) and picks which ones to call.
                SimpleTextFieldWithHeader(
                    modifier = Modifier.weight(1.8f),
                    label = "TOTAL VALUE",
                    value = totalValueCalculated,
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Send,
                    onValueChange = {
                        utils.checkCommasAndPointOnValue(it,
                            context, { calcAverage() },
                            { clearTotalValueCalc() },
                            { changeTotalValueCalc(replaceComma(it)) })
                    }
                )
            }
            // The note text is passed unchanged to the caller's handler.
            SimpleTextFieldWithHeader(
                label = "ADDITIONAL NOTES",
                value = additionalNote,
                imeAction = ImeAction.Send,
                onValueChange = {
                    onChangeAdditionalNote(it)
                }
            )
            Spacer(modifier = Modifier.height(48.dp))
            // Read-only display of the calculated average
            SimpleTextFieldWithHeader(
                enabled = false,
                label = "AVERAGE",
                value = if(uiStateView.stockEntry.buyPrice.isNotEmpty() && uiStateView.stockEntry.buyPrice != "") {
                    utils.format(uiStateView.stockEntry.buyPrice.toDouble())
                } else{
                    // An empty buyPrice is shown as is, so the field stays blank until an average
                    // exists.
                    uiStateView.stockEntry.buyPrice
                },
                onValueChange = { }
            )
            Row(modifier = Modifier.padding(top = 48.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Spacer(modifier = Modifier.weight(1f))

                // SAVE only closes the sheet and makes no view model call here.
                Button(
                    modifier = Modifier
                        .sizeIn(minWidth = 80.dp)
                        .padding(end = 8.dp),
                    onClick = {
                        closeDrawer()
                    },
                    enabled = true,
                    shape = RectangleShape
                ) { Text("SAVE") }
                // stockNoteEntry runs first with the current state, total value and note, and the
                // confirmation dialog opens after it.
                Button(
                    modifier = Modifier.sizeIn(minWidth = 80.dp),
                    onClick = {
                        note.stockNoteEntry(viewModel, uiStateView, totalValueCalculated, additionalNote)
                        openConfirmationDialog()
                    },
                    enabled = validateEntry(uiStateView),
                    shape = RectangleShape
                ) { Text("NOTE") }
            }
        }
    }
}

/**
 * Returns true only when qty and buyPrice are both non-empty; with qty "10" and buyPrice "" it
 * returns false, which keeps NOTE disabled.
 */
private fun validateEntry(state: UiState) : Boolean {
    return state.stockEntry.qty.isNotEmpty() && state.stockEntry.qty != "" &&
    state.stockEntry.buyPrice.isNotEmpty() && state.stockEntry.buyPrice != ""
}
