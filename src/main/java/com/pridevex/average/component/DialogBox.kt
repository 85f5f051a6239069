/*
 * Provides three Compose dialogs for a stock record screen: one to sell some quantity of a stock,
 * one to confirm deleting a stock, and one to confirm saving an entry. The sell dialog holds no
 * quantity or note state of its own; the caller passes in current values, receives edits through
 * callbacks and must recompose the dialog with the new values. The delete and entry dialogs call
 * StockRecordViewModel from their confirm buttons in a fixed order alongside closing the dialog.
 * The only local state is the sell dialog's remembered confirmation checkbox.
 */
package com.pridevex.average.component

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.pridevex.average.R
import com.pridevex.average.model.Stock
import com.pridevex.average.viewmodel.StockRecordViewModel

/**
 * Renders the sell form from hoisted values, where verifySellStock is the caller's verdict on
 * whether sellQuantity is acceptable for stockToSell; while it is false, the dialog shows an error
 * and hides the confirmation row.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SellStockDialogBox(
    onDismissSellDialog: () -> Unit,
    sellQuantity: Int,
    decreaseSellQuantity: () -> Unit,
    increaseSellQuantity: () -> Unit,
    onChangeSellQuantiy: (String) -> Unit,
    additionalSellNote: String,
    onChangeAdditionalNote: (String) -> Unit,
    verifySellStock: Boolean,
    stockToSell: Stock,
    onClickSell: () -> Unit
){
    // Tapping outside the dialog or pressing back calls onDismissSellDialog, and the dialog has no
    // cancel button of its own.
    BasicAlertDialog(onDismissRequest = onDismissSellDialog) {
        // In dark theme the column is transparent so the dialog surface shows through; otherwise
        // it is painted white.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (isSystemInDarkTheme()) Color.Transparent else Color.White),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ){
            Text(
                text = "SELL STOCK",
                modifier = Modifier.padding(bottom = 16.dp),
                style = MaterialTheme.typography.titleLarge
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 16.dp, horizontal = 0.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Disabled at zero, so this button cannot take the shown quantity below 0, while
                // the increase button has no upper limit here. The weights 0.5, 2 and 0.5 give the
                // text field 2/3 of the row and each button 1/6.
                IconButton(
                    onClick = decreaseSellQuantity,
                    enabled = (sellQuantity > 0),
                    modifier = Modifier.weight(0.5f),
                    content = {
                        Icon(
                            painter = painterResource(R.drawable.remove),
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.onBackground,
                            modifier = Modifier.size(24.dp)
                        )
                    }
                )

                // The raw typed text goes to onChangeSellQuantiy unparsed, and the field always
                // displays sellQuantity.toString(), so input only sticks if the caller turns it
                // into a new sellQuantity.
                OutlinedTextField(
                    value = sellQuantity.toString(),
                    onValueChange = onChangeSellQuantiy,
                    modifier = Modifier.weight(2f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )

                IconButton(
                    onClick = increaseSellQuantity,
                    modifier = Modifier.weight(0.5f),
                    content = {
                        Icon(
                            painter = painterResource(R.drawable.add_2),
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.onBackground,
                            modifier = Modifier.size(24.dp)
                        )
                    }
                )
            }

            // The note is passed through unchanged and is not validated here.
            OutlinedTextField(
                value = additionalSellNote,
                onValueChange = onChangeAdditionalNote,
                label = {
                    Text(
                        text = "Note",
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            )

            // The limit shown is stockToSell.qty, for example "less than or equal to 10" when 10
            // units are held.
            if(!verifySellStock){
                Text(
                    text = "Sell quantity must be less than or equal to ${stockToSell.qty}",
                    modifier = Modifier.padding(start = 0.dp, end = 0.dp, top = 8.dp, bottom = 0.dp),
                    color = Color.Red,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // The sell button stays disabled until the confirmation box is checked
            val state = remember { mutableStateOf(false) }
            // The checkbox value is remembered for as long as the dialog stays in composition, so
            // if verification fails and then passes again, the row reappears with its earlier
            // checked state.
            if(verifySellStock){
                Row(
                    modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically
                ) {
                    Checkbox(checked = state.value, onCheckedChange = { state.value = it })
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = stringResource(R.string.sell_confirm),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            // Enabled by the checkbox state, and only while the quantity passes verification.
            Button(
                onClick = onClickSell,
                enabled = verifySellStock && state.value,
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth(),
                shape = RectangleShape,
                content = {Text("SELL")}
            )
        }
    }
}

/**
 * Asks before deleting one stock; only a confirm button is supplied, so cancelling means
 * dismissing the dialog.
 */
@Composable
fun StockDeleteConfirmationDialog(
    stock: Stock,
    onDismissRequest: () -> Unit,
    viewModel: StockRecordViewModel,
    context: Context
){
    // Confirming deletes through the view model first, then closes the dialog, then shows a short
    // toast using the passed context.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            Button(
                onClick = {
                    viewModel.deleteStock(stock)
                    onDismissRequest()
                    Toast.makeText(context,"Stock has been deleted", Toast.LENGTH_SHORT).show()
                },
                content = {
                    Text(text = "Delete")
                }
            )
        },
        title = {
            Text(text = "Are you sure you want to delete this record?")
        },
        text = {
            Text("This action is irreversible")
        }
    )
}

/**
 * Confirms saving a stock entry whose summary text is entryNote; duplicateEntryCheck decides
 * whether the confirm button does anything.
 */
@Composable
fun StockEntryConfirmationDialog(
    entryNote: String,
    onDismissRequest: () -> Unit,
    viewModel: StockRecordViewModel,
    onConfirm: () -> Unit,
    duplicateEntryCheck: Boolean,
    updateValue: () -> Unit = {}
){
    // The body places entryNote after a blank line beneath the question.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            Button(
                onClick = {
                    if(!duplicateEntryCheck){
                        // This sequence runs only when duplicateEntryCheck is false; otherwise the
                        // button stays enabled but a tap does nothing and the dialog remains open.
                        // updateValue defaults to doing nothing, so callers that need no extra
                        // step can omit it.
                        updateValue()
                        viewModel.stockEntryDone()
                        onDismissRequest()
                        onConfirm()
                        // Clearing the view model's entry comes last, after updateValue,
                        // stockEntryDone, dismissal and onConfirm have all run.
                        viewModel.clearStockEntry()
                    }
                },
                shape = RectangleShape,
                content = {
                    Text(text ="Confirm")
                }
            )
        },
        title = {
            Text(text = "Entry Duplicate")
        },
        text = {
            Text("Are you sure you want to save this stock?\n\n$entryNote")
        }
    )
}
