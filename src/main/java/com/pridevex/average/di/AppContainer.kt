/*
 * Declares the two repositories that DefaultAppContainer builds and that AppViewModelProvider
 * passes into the view models.
 */
package com.pridevex.average.di

import com.pridevex.average.model.DataStoreRepository
import com.pridevex.average.model.StockRepository

// Dependency Injection
interface AppContainer {
    val stockRepository: StockRepository
    val dataStoreRepository: DataStoreRepository
}
