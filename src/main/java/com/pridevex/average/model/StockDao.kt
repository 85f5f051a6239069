/*
 * Declares the Room access to table stock: suspend functions for writes, and Flow reads that emit
 * again when the table changes.
 */
package com.pridevex.average.model

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface StockDao {

    /**
     * With IGNORE, an insert whose id already exists is dropped instead of replacing the row.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertStock(stock: Stock)

    @Update
    suspend fun updateStock(stock: Stock)

    @Delete
    suspend fun deleteStock(stock: Stock)

    @Query("SELECT * from stock WHERE id = :id")
    fun getStockById(id:Int): Flow<Stock>

    /**
     * date is a String, so rows sort as text, which matches time order only if the stored format
     * sorts that way.
     */
    @Query("SELECT * from stock ORDER BY date ASC")
    fun getAllStocks(): Flow<List<Stock>>

    @Query("SELECT DISTINCT currency from stock ORDER BY date ASC")
    fun getAllCurrency(): Flow<List<String>>

    @Query("SELECT SUM(totalValue) as sumAmountCurrency From stock WHERE currency = :currency")
    fun sumAmountCurrency(currency: String):Flow<Double>
}
