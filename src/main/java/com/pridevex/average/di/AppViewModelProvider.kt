package com.pridevex.average.di

import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.pridevex.average.viewmodel.StockEditViewModel
import com.pridevex.average.viewmodel.StockRecordViewModel

object AppViewModelProvider {
    /**
     * Each initializer runs with CreationExtras as its receiver. That is what lets
     * StockRecordApp() look up the Application object and reach its container.
     */
    val Factory = viewModelFactory {
        initializer {
            StockRecordViewModel(
                StockRecordApp().container.stockRepository,
                StockRecordApp().container.dataStoreRepository
            )
        }
        /**
         * Initializes a SavedStateHandle instance and passes it to StockEditViewModel
         */
        initializer {
            StockEditViewModel(
                stockRepository = StockRecordApp().container.stockRepository,
                savedStateHandle = createSavedStateHandle()
            )
        }
    }
}
