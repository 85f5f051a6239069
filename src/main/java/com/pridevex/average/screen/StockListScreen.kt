/*
 * Lists the user's stocks and hosts every dialog that acts on them: add, delete, sell, and a
 * per-currency summary. Data comes from StockRecordViewModel flows collected as Compose state,
 * while which dialog is open and the in-progress entry values are local remembered variables.
 * Adding goes from the bottom sheet, through the duplicate check and the confirmation dialog, to
 * the view model. Selling appends a sell note to a copy of the stock's history before calling
 * sellStock. Editing leaves this screen through onNavigateToStockEdit with the stock's id.
 */
package com.pridevex.average.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.pridevex.average.component.SellStockDialogBox
import com.pridevex.average.component.StockDeleteConfirmationDialog
import com.pridevex.average.component.StockEntryBottomSheet
import com.pridevex.average.component.StockEntryConfirmationDialog
import com.pridevex.average.component.StockListCard
import com.pridevex.average.component.StockListHeader
import com.pridevex.average.di.AppViewModelProvider
import com.pridevex.average.model.Stock
import com.pridevex.average.model.UiState
import com.pridevex.average.navigation.NavigationDestination
import com.pridevex.average.utils.CommonUtils
import com.pridevex.average.utils.StockNote
import com.pridevex.average.viewmodel.StockRecordViewModel

object StockListScreen : NavigationDestination {
    override val route = "stock_list"
    override val title = "Stock List"

}

/**
 * The opt-in is needed for BasicAlertDialog, an experimental Material3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StockListScreen(
    modifier: Modifier = Modifier,
    onNavigateToStockEdit: (Int) -> Unit = {},
    ) {
    val context = LocalContext.current
    val utils = CommonUtils()
    val note = StockNote()
    val viewModel : StockRecordViewModel =
        viewModel(
            factory = AppViewModelProvider.Factory
        )

    // Each collectAsState recomposes the screen when its flow emits. stockList drives the list,
    // and the currency list and sum map feed the summary dialog.
    val uiState by viewModel.uiState.collectAsState()
    val stockList by viewModel.stockList.collectAsState()
    val stockCurrencyList by viewModel.stockCurrencyList.collectAsState()
    val currencySumMap by viewModel.currencySumMap.collectAsState()

    // openDrawer uses rememberSaveable, so an open add sheet survives configuration changes. The
    // other dialog flags use remember and close when the activity is recreated.
    var openDrawer by rememberSaveable { mutableStateOf(false) }
    var confirmationDialog by remember { mutableStateOf(false) }
    var openDeleteDialog by remember { mutableStateOf(false) }
    var sellStockDialog by remember { mutableStateOf(false) }

    var infoStockDialog by remember { mutableStateOf(false) }


    var additionalNote by remember { mutableStateOf("") }
    var additionalSellNote by remember { mutableStateOf("")}

    // Total entered in the add sheet, held here rather than in the view model's entry. calcAverage
    // divides it by the entry's qty, and updateValue copies it into totalValue at confirmation.
    var totalValueCalculated by remember { mutableStateOf("") }

    // A card's delete or sell callback sets these before raising its dialog flag. That order is
    // why the dialogs below can unwrap them with !!.
    var stockToDelete by remember { mutableStateOf<Stock?>(null) }
    var stockToSell by remember { mutableStateOf<Stock?>(null) }
    // Whole-share count for the sell dialog. The buttons change it by one, and it returns to 0
    // after a sale or an unparsable entry.
    var sellQuantity by remember { mutableStateOf(0) }

    // Read again on each recomposition from the stock picked for sale, so onClickSell appends the
    // sell note to a copy of that stock's recordHistory and hands that list to sellStock.
    var tempRecord = stockToSell?.recordHistory?.toMutableList()

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The info button calls getSum with the currency list flow, then opens the summary dialog.
        StockListHeader(
            openInfoDialog = {
                viewModel.getSum(
                    viewModel.stockCurrencyList
                )
                infoStockDialog = true
            }

        )

        Box(modifier = Modifier.fillMaxSize()) {
            // stockList decides which one shows: the empty-state message or the list.
            if (stockList.isEmpty()) {
                Text(
                    text = "you still haven't\nadded any stock yet",
                    modifier = Modifier.align(Alignment.Center),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
            if (stockList.isNotEmpty()) {

                LazyColumn {
                    // Keying by id keeps each card's composition state with its stock when items
                    // are removed or reordered.
                    items(stockList, key = { it.id }) { stock ->
                        StockListCard(
                            stock = stock,
                            utils = utils,
                            onDeleted = {
                                stockToDelete = stock
                                openDeleteDialog = true
                            },
                            onEdit = {
                                onNavigateToStockEdit(stock.id)
                            },
                            onSell = {
                                stockToSell = stock
                                sellStockDialog = true
                            },
                        )
                    }
                }
            }




            // Declared after the list inside the Box, so it draws above the cards at the bottom
            // centre.
            FloatingActionButton(
                onClick = { openDrawer = true },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(16.dp)
                    .size(72.dp)
            ) {
                Icon(
                    imageVector = Icons.Rounded.Add,
                    contentDescription = "Add Stock",
                )
            }

            // updateValue stores totalValueCalculated in totalValue and seeds recordHistory with the
            // entry's note. onConfirm then closes the sheet and clears the total for the next
            // entry.
            if (confirmationDialog) {
               // duplicateEntryCheck is evaluated here during composition, so it runs again, with
               // its toast, on each recomposition of this dialog.
               StockEntryConfirmationDialog(
                   entryNote = uiState.stockEntry.stockNote,
                   onDismissRequest = {
                        confirmationDialog = false
                   },
                   viewModel = viewModel,
                   onConfirm = {
                        openDrawer = false
                       Toast.makeText(
                           context,
                           "Stock Added",
                           Toast.LENGTH_SHORT
                       ).show()
                      totalValueCalculated = ""
                   },
                   duplicateEntryCheck = duplicateEntryCheck(
                       context,
                       uiState,
                       stockList
                   ),
                   updateValue = {
                       viewModel.stockEntry(
                           uiState.stockEntry.copy(
                               totalValue = totalValueCalculated,
                               recordHistory = mutableListOf(uiState.stockEntry.stockNote)
                           )
                       )
                   },
               )
            }

            if (openDrawer) {
                // The entry fields live in the view model's uiState. The total and the note live
                // here and reach the sheet as value-and-setter pairs.
                StockEntryBottomSheet(
                    closeDrawer = {
                        openDrawer = false
                    },
                    viewModel = viewModel,
                    uiStateView = uiState,
                    utils = utils,
                    context = context,
                    calcAverage = {
                        calcAverage(
                            utils,
                            viewModel,
                            uiState,
                            totalValueCalculated
                        )
                    },
                    openConfirmationDialog = {
                        // the confirmation dialog only opens for a new stock code/currency pair
                        if (!duplicateEntryCheck(
                                context,
                                uiState,
                                stockList
                            )
                        ) {
                            confirmationDialog = true
                        }
                    },
                    totalValueCalculated = totalValueCalculated,
                    changeTotalValueCalc = {
                        totalValueCalculated = it
                    },
                    clearTotalValueCalc = {
                        totalValueCalculated = ""
                    },
                    additionalNote = additionalNote,
                    onChangeAdditionalNote = {
                        additionalNote = it
                    },
                )
            }

            if (openDeleteDialog) {
                // stockToDelete cannot be null here, because onDeleted sets it before raising this
                // flag.
                StockDeleteConfirmationDialog(
                    stock = stockToDelete!!,
                    onDismissRequest = { openDeleteDialog = false },
                    viewModel = viewModel,
                    context = context,
                )
            }

            if (sellStockDialog) {
                // verifySellStock is computed during composition from the current count: qty 100
                // with count 120 gives false. onClickSell adds the sell note to tempRecord, passes
                // the stock, count and list to sellStock, then resets the count, the note and the
                // dialog flag.
                SellStockDialogBox(
                    onDismissSellDialog = {sellStockDialog = false},
                    sellQuantity = sellQuantity,
                    decreaseSellQuantity = {
                        sellQuantity--
                    },
                    increaseSellQuantity = {
                        sellQuantity++
                    },
                    onChangeSellQuantiy = {newValue ->
                        try {
                            // toInt accepts only whole numbers, so "2.5" or "" set the count to 0
                            // and show a toast. The second catch treats any other exception the
                            // same way.
                            sellQuantity = newValue.toInt()
                        } catch (e: NumberFormatException) {
                            sellQuantity = 0
                            Toast.makeText(
                                context,
                                "Please enter a valid number",
                                Toast.LENGTH_SHORT
                            ).show()
                        } catch (e: Exception) {
                            sellQuantity = 0
                            Toast.makeText(
                                context,
                                "Please enter a valid number",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    },
                    additionalSellNote = additionalSellNote,
                    onChangeAdditionalNote = {
                        additionalSellNote = it
                    },
                    verifySellStock = verifySellStock(
                        stockToSell,
                        sellQuantity
                    ),
                    stockToSell = stockToSell!!,
                    onClickSell = {
                        tempRecord!!.add(
                            note.stockSellNoteRecord(
                                stockToSell!!,
                                utils,
                                sellQuantity,
                                additionalSellNote
                            )
                        )
                        viewModel.sellStock(
                            stockToSell!!,
                            sellQuantity,
                            tempRecord!!
                        )
                        Toast.makeText(
                            context,
                            "Share quantity has been reduced",
                            Toast.LENGTH_SHORT
                        ).show()
                        sellQuantity = 0
                        additionalSellNote = ""
                        sellStockDialog = false
                    },
                )
            }

            if (infoStockDialog) {
                // The card's onClick is empty. It is supplied only because this Card overload
                // takes a click handler.
                BasicAlertDialog(
                    onDismissRequest = { infoStockDialog = false },
                ) {
                    Card(
                        onClick = {},
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp)
                            .sizeIn(minHeight = 300.dp),
                        shape = RoundedCornerShape(
                            topStart = 4.dp, topEnd = 4.dp,
                            bottomEnd = 4.dp
                        ),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.onPrimary.copy(
                            alpha = 0.5f
                        ))

                    ) {
                        stockSummaryContent(
                            stockCurrencyList = stockCurrencyList,
                            currencySumMap = currencySumMap,
                            util = utils,
                        )
                    }
                }
            }

        }
    }

}

/**
 * Passes the entry's qty and the locally held total to CommonUtils.calculatedAveragePrice, which
 * writes buyPrice into the view model's entry.
 */
private fun calcAverage(
    utils: CommonUtils,
    model: StockRecordViewModel,
    uiState: UiState,
    totalValueCalculated: String
){
    utils.calculatedAveragePrice(
        uiState.stockEntry.qty,
        totalValueCalculated,
        model,
        uiState
    )
}

/**
 * A duplicate must match both code and currency, so "ABC" in USD and "ABC" in CAD can coexist. The
 * comparison is exact, so different case or spacing is not a duplicate. The toast is a side effect
 * of any true result.
 */
private fun duplicateEntryCheck(
    context : Context,
    uiState: UiState,
    stockList: List<Stock>,
    stockCode: String = uiState.stockEntry.stockCode,
    currency: String = uiState.stockEntry.currency
): Boolean {
    val isDuplicate = stockList.any {
        it.stockCode == stockCode && it.currency == currency
    }

    if (isDuplicate) {
        Toast.makeText(
            context,
            "Stock code with the same currency already exists",
            Toast.LENGTH_SHORT
        ).show()
    }

    return isDuplicate
}

/**
 * True when the stock holds at least the requested count: qty 100 allows 100 but not 101.
 * stockToSell must be non-null.
 */
private fun verifySellStock(
    stockToSell: Stock?,
    sellQuantity: Int
): Boolean {
    val verified = stockToSell!!.qty >= sellQuantity
    return verified
}

/**
 * One row a currency: its code and the sum of its stocks' totals.
 */
@Composable
fun stockSummaryContent(
    stockCurrencyList: List<String>,
    currencySumMap: Map<String, Double>,
    util: CommonUtils
) {
    Column(modifier = Modifier.padding(16.dp)) {
        for (currency in stockCurrencyList) {
            Row(modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp)
            ) {
                Text(text = currency, style = MaterialTheme.typography.bodyLarge)
                Spacer(modifier = Modifier.weight(1f))
                // Rows follow stockCurrencyList's order. A currency missing from currencySumMap
                // shows 0.0, formatted as ".00".
                Text(
                    text = util.format(currencySumMap[currency] ?: 0.0),
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }
    }
}
