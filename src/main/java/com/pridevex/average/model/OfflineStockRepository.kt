/*
 * Implements StockRepository by forwarding every call unchanged to the StockDao it is given, so
 * queries return the DAO's flows and writes suspend on the DAO.
 */
package com.pridevex.average.model

import kotlinx.coroutines.flow.Flow

/**
 * Holds no state or cache of its own.
 */
class OfflineStockRepository(private val stockDao: StockDao): StockRepository {
    override fun getAllStocks(): Flow<List<Stock>> = stockDao.getAllStocks()

    override fun getStockById(id: Int) = stockDao.getStockById(id)

    override fun getAllCurrency() = stockDao.getAllCurrency()

    override fun sumAmountCurrency(currency: String): Flow<Double> = stockDao.sumAmountCurrency(currency)

    override suspend fun insertStock(stock: Stock) = stockDao.insertStock(stock)

    override suspend fun updateStock(stock: Stock) = stockDao.updateStock(stock)

    override suspend fun deleteStock(stock: Stock) = stockDao.deleteStock(stock)
}
