/*
 * Renders the adjustment form for one existing stock. The user records an extra purchase by price,
 * quantity or total, and the screen previews the combined average before saving. Stock data comes
 * from StockEditViewModel's uiState, while the five inputs are local remembered strings that the
 * field handlers keep linked so that price times qty equals total. Each recomposition runs
 * recalculateAverage to refresh the average from qty and total. Saving passes through a
 * confirmation dialog. Its confirm button, inside a coroutine, writes the merged quantity, total
 * and average into the view model, calls stockUpdate, then clears the inputs.
 */
package com.pridevex.average.screen

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.pridevex.average.di.AppViewModelProvider
import com.pridevex.average.model.StockEntryInput
import com.pridevex.average.navigation.NavigationDestination
import com.pridevex.average.utils.CommonUtils
import com.pridevex.average.utils.StockNote
import com.pridevex.average.viewmodel.StockEditViewModel
import compose.icons.FontAwesomeIcons
import compose.icons.fontawesomeicons.Regular
import compose.icons.fontawesomeicons.regular.Eye
import compose.icons.fontawesomeicons.regular.EyeSlash
import java.text.DecimalFormat
import java.util.Locale
import kotlinx.coroutines.launch

object StockEditScreen: NavigationDestination {
    override val route = "stock_edit"
    override val title = "Stock Edit"
    const val stockIdArg = "stockId"
    /**
     * Expands to "stock_edit/{stockId}". The placeholder is filled with the stock's id when
     * navigating, so stock 5 becomes "stock_edit/5".
     */
    val routeWithArgs = "$route/{$stockIdArg}"
}

/**
 * navigateToHome is used only as the source of the Cancel button's click handler.
 */
@Composable
fun StockEditScreen(
    modifier: Modifier = Modifier,
    navigateToHome: () -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val manager = LocalFocusManager.current

    // Two-decimal, comma-grouped pattern: "1234.5" shows as "1,234.50". Because the integer part
    // is optional, 0.5 shows as ".50". Symbols follow the device's default locale.
    val numberFormats = DecimalFormat("#,###.00")
    val utils = CommonUtils()
    val note = StockNote()

    val factory = AppViewModelProvider.Factory
    // viewModel() returns the same instance across recompositions for the current
    // ViewModelStoreOwner, creating it through the app's factory only the first time.
    val viewModel: StockEditViewModel = viewModel(factory = factory)
    // Read on every recomposition, so whenever uiState emits a new value the card, the history and
    // the average calculation all use the new stock values.
    val stockEntry: StockEntryInput = viewModel.uiState.collectAsState().value.stockEntry

    // The adjustment inputs are held as raw text so an empty field stays distinct from 0. They use
    // remember, not rememberSaveable, so they reset if the activity is recreated.
    val adjustmentPrice = remember { mutableStateOf("") }
    val adjustmentQty = remember { mutableStateOf("") }
    val adjustmentTotalValue = remember { mutableStateOf("") }
    val adjustmentAverage = remember { mutableStateOf("") }
    val additionalNote = remember { mutableStateOf("") }

    // True while the save confirmation dialog is shown. It is passed to the save and dismiss
    // handlers, and the confirm path sets it back to false after saving.
    val stockAdjustConfirmation = remember { mutableStateOf(false) }
    val showStockAdjustmentHistory = remember { mutableStateOf(false) }
    // A mutable copy of the stored history, rebuilt from stockEntry on every recomposition. It
    // goes to SaveEntryAction and to updateStockAdjustment, which stores it as the stock's
    // recordHistory.
    val recordHistory = stockEntry.recordHistory.toMutableList()

    val scrollState = rememberScrollState()

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(scrollState),
    ) {
        // Runs in the composition body, not in a callback. Any change to qty or total triggers a
        // recomposition, and this call then rewrites the average state from their current text.
        recalculateAverage(
            input = stockEntry,
            qty = adjustmentQty,
            total = adjustmentTotalValue,
            average = adjustmentAverage
        )

        Text("Stock Adjustment", style = MaterialTheme.typography.displayMedium)
        Text(stockEntry.stockCode, style = MaterialTheme.typography.headlineMedium)

        ElevatedCard(
            onClick = { },
            modifier = Modifier.padding(4.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
        ) {
            Column(modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp))
            {
                Text(text = "Current Value")
                Row(modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween)
                {
                    Text(text = stockEntry.qty)
                    // buyPrice and totalValue are stored as numeric strings and formatted only for
                    // display. A stored "1600.0" appears as "1,600.00".
                    Text(text = stockEntry.currency + " " + reformattingNumberOnDisplay(numberFormats, stockEntry.buyPrice))
                    Text(text = stockEntry.currency + " " + reformattingNumberOnDisplay(numberFormats, stockEntry.totalValue))
                }

                Text(
                    text = "Add Qty & Recalculate Average Price",
                    modifier = Modifier.padding(start = 0.dp, top = 16.dp, end = 0.dp, bottom = 8.dp)
                )

                OutlinedTextField(
                    value = adjustmentPrice.value,
                    onValueChange = {
                        // Keep the total in step with price x qty
                        if (it.isEmpty() || it.toDoubleOrNull() != null) {
                            // Reaching this point means the text is empty or parses as a Double.
                            // Any other text leaves the field unchanged and shows a toast.
                            adjustmentPrice.value = it
                            if (it.isNotEmpty() && adjustmentQty.value.isNotEmpty()) {
                                // Price "12.5" with qty "4" stores total "50.0". Clearing the
                                // price skips this step, so the total keeps its last value.
                                adjustmentTotalValue.value =
                                    (it.toDouble() * adjustmentQty.value.toDouble()).toString()
                            }
                        } else {
                            Toast.makeText(context, "Please enter a valid number", Toast.LENGTH_SHORT).show()
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(text = "Price (" + stockEntry.currency + ")") },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Next
                    ),
                    keyboardActions = KeyboardActions(
                        onNext = { manager.moveFocus(FocusDirection.Down) }
                    )
                )
                Row(
                    modifier = Modifier.padding(top = 8.dp, bottom = 16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // Mirrors the price field: qty "4" with price "12.5" stores total "50.0". Done
                    // clears focus instead of moving to the total field.
                    OutlinedTextField(
                        value = adjustmentQty.value,
                        onValueChange = {
                            if (it.isEmpty() || it.toDoubleOrNull() != null) {
                                adjustmentQty.value = it
                                if (it.isNotEmpty() && adjustmentPrice.value.isNotEmpty()) {
                                    adjustmentTotalValue.value =
                                        (adjustmentPrice.value.toDouble() * it.toDouble()).toString()
                                }
                            } else {
                                Toast.makeText(context, "Please enter a valid number", Toast.LENGTH_SHORT).show()
                            }
                        },
                        modifier = Modifier.weight(1f),
                        label = { Text(text = "QTY") },
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Number,
                            imeAction = ImeAction.Done
                        ),
                        keyboardActions = KeyboardActions(
                            onDone = { manager.clearFocus() }
                        )
                    )
                    Spacer(Modifier.weight(0.5f))
                    // The field shows the formatted total, not the raw text, so a stored "1234"
                    // appears as "1,234.00". The next keystroke arrives with those separators in
                    // it.
                    OutlinedTextField(
                        value = reformattingNumberOnDisplay(numberFormats, adjustmentTotalValue.value),
                        onValueChange = {
                            // The shown value carries grouping separators
                            val value = it.replace(",", "")
                            if (value.isEmpty() || value.toDoubleOrNull() != null) {
                                adjustmentTotalValue.value = value
                                if (value.isNotEmpty() && adjustmentQty.value.isNotEmpty()) {
                                    // Works the price back from total divided by qty. Total 1000
                                    // with qty 40 stores price "25.0".
                                    adjustmentPrice.value =
                                        (value.toDouble() / adjustmentQty.value.toDouble()).toString()
                                }
                            } else {
                                Toast.makeText(context, "Please enter a valid number", Toast.LENGTH_SHORT).show()
                            }
                        },
                        modifier = Modifier.weight(3f),
                        label = { Text(text = "Total Value") },
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Number
                        )
                    )
                }
                OutlinedTextField(
                    value = additionalNote.value,
                    onValueChange = { additionalNote.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(text = "Additional Note") }
                )
                Text(
                    text = "Calculated Average",
                    modifier = Modifier.padding(start = 0.dp, top = 16.dp, end = 0.dp, bottom = 0.dp)
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // onValueChange ignores all input, so this field always shows the average
                    // written by recalculateAverage, formatted for display.
                    OutlinedTextField(
                        value = reformattingNumberOnDisplay(numberFormats, adjustmentAverage.value),
                        onValueChange = { },
                        modifier = Modifier.weight(1f),
                        label = { Text(text = "Average Price") }
                    )
                    Spacer(Modifier.weight(0.5f))
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 0.dp, top = 16.dp, end = 0.dp, bottom = 16.dp),
                    horizontalArrangement = Arrangement.End
                ) {
                    Button(
                        onClick = NavigateHomeAction(navigateToHome),
                        modifier = Modifier.padding(end = 8.dp),
                        shape = RectangleShape
                    ) {
                        Text("Cancel")
                    }
                    // SaveEntryAction receives the inputs, the history copy, the note helpers and
                    // the confirmation flag. The dialog below is composed only while that flag is
                    // true.
                    Button(
                        onClick = SaveEntryAction(
                            recordHistory, note, stockEntry, utils, context, adjustmentQty,
                            adjustmentPrice, adjustmentAverage, additionalNote, stockAdjustConfirmation
                        ),
                        shape = RectangleShape
                    ){
                        Text("Save Change")
                    }
                }

                if (stockAdjustConfirmation.value) {
                    // Dismissing the dialog hands the same flag to ClearConfirmationAction. Only
                    // the Confirm button runs the save steps.
                    AlertDialog(
                        onDismissRequest = ClearConfirmationAction(stockAdjustConfirmation),
                        confirmButton = {
                            Button(
                                onClick = {
                                    coroutineScope.launch {
                                        // The order of these steps matters. updateStockAdjustment
                                        // reads qty, total and average from the input states, so
                                        // clearInput must run after it. stockUpdate follows the
                                        // new entry being set on the view model.
                                        updateStockAdjustment(
                                            viewModel, stockEntry, recordHistory, adjustmentAverage,
                                            adjustmentQty, adjustmentTotalValue
                                        )
                                        viewModel.stockUpdate()
                                        clearInput(
                                            adjustmentPrice, adjustmentQty, adjustmentTotalValue,
                                            adjustmentAverage, additionalNote
                                        )
                                        stockAdjustConfirmation.value = false
                                        Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            ) {
                                Text("Confirm")
                            }
                        },
                        title = { Text(text ="Notice!" ) },
                        text = { Text( text = "Are you sure to save?" ) }
                    )
                }
            }
        }

        HorizontalDivider(
            modifier = Modifier.padding(vertical = 8.dp),
            thickness = 5.dp,
        )

        /**
         * Stock Adjustment history and Hide/Unhide button
         */
        if(showStockAdjustmentHistory.value) {
            // The toggle swaps with the flag: EyeSlash and "Hide" while the history is shown, Eye
            // and "Show" while it is hidden.
            HideUnhideItemButton(
                modifier = Modifier.align(Alignment.End),
                onClick = {
                    showStockAdjustmentHistory.value = false
                },
                imageVector = FontAwesomeIcons.Regular.EyeSlash,
                contentDes = "Hide",
                text = "Stock Adjustment History"
            )
        }else{
            HideUnhideItemButton(
                modifier = Modifier.align(Alignment.End),
                onClick = {
                    showStockAdjustmentHistory.value = true
                },
                imageVector = FontAwesomeIcons.Regular.Eye,
                contentDes = "Show",
                text = "Stock Adjustment History"
            )
        }

        if (showStockAdjustmentHistory.value) {
            Column{
                Text(
                    text = "Stock Adjusment History",
                    modifier = Modifier.padding(vertical = 16.dp),
                    style = MaterialTheme.typography.headlineSmall
                )
                // Lists the history from its last entry to its first. reversed() builds a new list
                // and leaves stockEntry.recordHistory as it was.
                for (history in stockEntry.recordHistory.reversed()) {
                    Text(
                        text = history,
                        modifier = Modifier.padding(vertical = 8.dp),
                        style = MaterialTheme.typography.titleSmall
                    )
                    HorizontalDivider( thickness = 1.dp)
                }
            }
        }
    }
}

/**
 * Rectangular button with an icon before the label. The icon's 8 dp end padding sits inside its 24
 * dp size, so the glyph is drawn 16 dp wide.
 */
@Composable
fun HideUnhideItemButton(modifier:Modifier, onClick:()->Unit, imageVector: ImageVector, contentDes:String, text:String) {
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = RectangleShape,
    ) {
        Icon(
            imageVector = imageVector,
            contentDescription = contentDes,
            modifier = Modifier
                .size(24.dp)
                .padding(end = 8.dp)
        )
        Text(text = text)
    }
}

private fun recalculateAverage(
    input:StockEntryInput,
    qty:MutableState<String>,
    total:MutableState<String>,
    average:MutableState<String>)
{
    if (qty.value.isNotEmpty() && qty.value != "" &&
        total.value.isNotEmpty() && total.value != "")
        {
            val adjustedTotal = total.value.toDouble() + input.totalValue.toDouble()
            val adjustedQty = qty.value.toDouble() + input.qty.toDouble()
            average.value =  String.format(
                locale = Locale.CANADA,
                "%.2f",
                adjustedTotal/adjustedQty)
        }
    else
        {
         average.value = ""
        }
}

private fun reformattingNumberOnDisplay(numberFormats:DecimalFormat, updatedValue:String):String{
    return if (updatedValue.isNotEmpty())
    {
        numberFormats.format(updatedValue.toDouble())
    }
    else
    {
        updatedValue
    }
}

/**
 * True only when both strings are non-empty. It does not test that they parse as numbers.
 */
internal fun validateInput(qty:String, price:String):Boolean{
    return (qty.isNotEmpty() && qty != "" &&
            price.isNotEmpty() && price != "")
}

private fun updateStockAdjustment(
    viewModel:StockEditViewModel,
    input:StockEntryInput,
    recordHistory:List<String>,
    adjustmentAverage: MutableState<String>,
    adjustmentQty: MutableState<String>,
    adjustmentTotalValue: MutableState<String>
){
    viewModel.updateStockAdjustment(
        input.copy(
            buyPrice = adjustmentAverage.value,
            qty = (input.qty.toDouble() + adjustmentQty.value.toDouble()).toString(),
            totalValue = (input.totalValue.toDouble() + adjustmentTotalValue.value.toDouble()).toString(),
            recordHistory = recordHistory
        )
    )
}

/**
 * Blanks all five inputs. The next recalculateAverage then also keeps the average empty until qty
 * and total are entered again.
 */
private fun clearInput(
    price: MutableState<String>,
    qty: MutableState<String>,
    total: MutableState<String>,
    average: MutableState<String>,
    note: MutableState<String>
){
    price.value = ""
    qty.value = ""
    total.value = ""
    average.value = ""
    note.value = ""
}
