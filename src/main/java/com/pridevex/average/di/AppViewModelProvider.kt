package com.pridevex.average.di

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.pridevex.average.StockRecordApp
import com.pridevex.average.viewmodel.StockEditViewModel
import com.pridevex.average.viewmodel.StockRecordViewModel

object AppViewModelProvider {
    /**
     * Each initializer runs with CreationExtras as its receiver. That is what lets
     * stockRecordApp() look up the Application object and reach its container.
     */
    val Factory = viewModelFactory {
        initializer {
            StockRecordViewModel(
                stockRecordApp().container.stockRepository,
                stockRecordApp().container.dataStoreRepository
            )
        }
        /**
         * Initializes a SavedStateHandle instance and passes it to StockEditViewModel
         */
        initializer {
            StockEditViewModel(
                stockRepository = stockRecordApp().container.stockRepository,
                savedStateHandle = createSavedStateHandle()
            )
        }
    }
}

/**
 * Extension function to query for the [Application] object and return it as an instance of
 * [StockRecordApp].
 */
fun CreationExtras.stockRecordApp(): StockRecordApp =
    (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as StockRecordApp)
