/*
 * Builds one Room database file, stock_database, for the stock table and hands out its DAO through
 * a shared instance.
 */
package com.pridevex.average.model

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.pridevex.average.utils.Converters

/**
 * TypeConverters lets Room store the recordHistory list, which it cannot save as a column type by
 * itself.
 */
@Database(entities = [Stock::class], version = 1, exportSchema = false)
@TypeConverters(Converters::class)
abstract class StockDatabase:RoomDatabase() {
    abstract fun stockDao() : StockDao

    companion object {
        /**
         * Volatile makes an instance set inside the lock visible to other threads that read it on
         * the fast path.
         */
        @Volatile
        private var Instance:StockDatabase? =null
        fun getDatabase(context: Context):StockDatabase{
            return Instance ?: synchronized(this){
                Room.databaseBuilder(context,StockDatabase::class.java,"stock_database")
                        .build()
                        .also { Instance = it }
            }
        }
    }





}
