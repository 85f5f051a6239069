/*
 * Holds a stock entry as editable text, with empty defaults, before it is turned into a Stock.
 */
package com.pridevex.average.model

data class StockEntryInput(
        val id: Int = 0,
        val stockCode: String = "",
        val currency:String = "",
        val buyPrice: String = "",
        val qty:String = "",
        val totalValue:String = "",
        val date: String = "",
        val stockNote:String = "",
        val recordHistory: List<String> = mutableListOf()
)
