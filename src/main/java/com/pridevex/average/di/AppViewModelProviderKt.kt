@file:JvmName("AppViewModelProviderKt")

package com.pridevex.average.di

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

import com.pridevex.average.StockRecordApp

/**
 * Extension function to query for the [Application] object and return it as an instance of
 * [StockRecordApp].
 */
fun CreationExtras.StockRecordApp(): StockRecordApp =
    (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as StockRecordApp)
