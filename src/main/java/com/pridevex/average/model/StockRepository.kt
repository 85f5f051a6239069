package com.pridevex.average.model

import kotlinx.coroutines.flow.Flow

/**
 * Data-source abstraction over Stock rows; reads are exposed as Flows.
 */
interface StockRepository {
    /**
     * Insert stock in the Database
     */
    suspend fun insertStock(stock: Stock)

    /**
     * Delete stock from the data source
     */
    suspend fun deleteStock(stock: Stock)

    /**
     * Update stock in the data source
     */
    suspend fun updateStock(stock: Stock)

    /**
     * Retrieve a stock from the data source that matches the id.
     */
    fun getStockById(id:Int): Flow<Stock>

    /**
     *Retrieve all the Stocks from the data source
     */
    fun getAllStocks():Flow<List<Stock>>

    /**
     * Distinct currencies among stored stocks.
     */
    fun getAllCurrency():Flow<List<String>>

    /**
     * Total of totalValue for one currency.
     */
    fun sumAmountCurrency(currency: String):Flow<Double>
}
