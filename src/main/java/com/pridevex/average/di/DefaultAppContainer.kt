/*
 * Builds the app's repositories from a Context. The stock repository wraps the DAO of the database
 * that StockDatabase.getDatabase returns, and the settings repository wraps the preferences
 * DataStore.
 */
package com.pridevex.average.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

import com.pridevex.average.model.DataStoreRepository
import com.pridevex.average.model.OfflineStockRepository
import com.pridevex.average.model.StockDatabase
import com.pridevex.average.model.StockRepository

/**
 * The app's preferences file, one instance for the whole process.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

class DefaultAppContainer(private val context: Context) : AppContainer {
    // Kotlin's lazy is synchronized by default, so each repository is built once, on its first
    // read, even when several threads read it at once.
    override val stockRepository: StockRepository by lazy {
        OfflineStockRepository(StockDatabase.getDatabase(context).stockDao())
    }

    override val dataStoreRepository: DataStoreRepository by lazy{
        DataStoreRepository(context.dataStore)
    }
}
