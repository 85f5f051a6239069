/*
 * Wraps the form input as UI state and converts between the text-based StockEntryInput and the
 * numeric Stock in both directions.
 */
package com.pridevex.average.model

data class UiState(val stockEntry:StockEntryInput)

/**
 * Replace comma with . so decimal-comma input can be converted to Double.
 */
fun replaceComma(input:String):String = input.replace(",",".")

fun StockEntryInput.toStock():Stock=Stock(
        id = id,
        stockCode = stockCode,
        buyPrice = replaceComma(buyPrice).toDouble(),
        qty = replaceComma(qty).toDouble(),
        totalValue = replaceComma(totalValue).toDouble(),
        date = date,
        stockNote = stockNote,
        currency = currency,
        recordHistory = recordHistory
)



fun Stock.toStockEntryInput():StockEntryInput=StockEntryInput(
        id = id,
        stockCode = stockCode,
        buyPrice = buyPrice.toString(),
        qty = qty.toString(),
        totalValue = totalValue.toString(),
        date = date,
        stockNote = stockNote,
        currency = currency,
        recordHistory = recordHistory
)
