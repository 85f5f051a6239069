/*
 * Builds the readable history lines for three events: a first purchase, an added purchase, and a
 * sale. Each line starts with a date string, formats amounts through CommonUtils.format, and ends
 * with a blank line and the user's additional note. stockNoteEntry writes its text into the view
 * model's pending entry as stockNote, while the other two return the string for the caller to
 * store.
 */
package com.pridevex.average.utils

import com.pridevex.average.model.Stock
import com.pridevex.average.model.StockEntryInput
import com.pridevex.average.model.UiState
import com.pridevex.average.viewmodel.StockRecordViewModel

class StockNote {

    fun stockNoteEntry(
        viewModel: StockRecordViewModel,
        uiStateView: UiState,
        totalValueCalculated:String,
        additionalNote:String

    ){
        val utils = CommonUtils()
        viewModel.stockEntry(
            uiStateView.stockEntry.copy(
                stockNote =
                uiStateView.stockEntry.date +
                        " : Added " +
                        utils.format((uiStateView.stockEntry.qty.toDouble())) +
                        " " +
                        uiStateView.stockEntry.stockCode +
                        "'s shares at " +
                        uiStateView.stockEntry.currency +
                        " " +
                        utils.format(uiStateView.stockEntry.buyPrice.toDouble()) +
                        " with total value of " +
                        uiStateView.stockEntry.currency + " " +
                        utils.format(totalValueCalculated.toDouble()) +
                        "\n\nAdditional Note: " + additionalNote,
            )
        )
    }

    /**
     * The returned line names no stock code. Qty "50", price "12", average "10.67" read "Added
     * 50.00 shares at USD 12.00, adjusted average price to USD 10.67".
     */
    fun stockEditNoteRecord(
        stockEntry: StockEntryInput,
        utils: CommonUtils,
        adjustmentQty: String,
        adjustmentPrice: String,
        adjustmentAverage: String,
        additionalNote: String
    ): String {
        return stockEntry.date +
                " : Added " +
                utils.format((adjustmentQty.toDouble())) +
                " shares at " +
                stockEntry.currency +
                " " +
                utils.format((adjustmentPrice.toDouble())) +
                ", adjusted average price to " +
                stockEntry.currency +
                " " +
                utils.format((adjustmentAverage.toDouble())) +
                "\n\nAdditional Note: " + additionalNote
    }

    /**
     * The count goes through the two-decimal formatter, so selling 5 reads "Sold 5.00 shares".
     */
    fun stockSellNoteRecord(
        stockToSell: Stock,
        utils: CommonUtils,
        sellQuantity: Int,
        additionalNote: String
    ): String {
        return stockToSell.date +
                " : Sold " +
                utils.format((sellQuantity.toDouble())) +
                " shares" +
                "\n\nAdditional Note: " + additionalNote
    }
}
