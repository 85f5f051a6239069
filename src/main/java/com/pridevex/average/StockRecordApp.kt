/*
 * Creates the app-wide dependency container when the process starts; reading it before onCreate
 * throws.
 */
package com.pridevex.average

import android.app.Application
import com.pridevex.average.di.AppContainer
import com.pridevex.average.di.DefaultAppContainer

class StockRecordApp : Application() {
  lateinit var container: AppContainer

  override fun onCreate() {
    super.onCreate()
    container = DefaultAppContainer(this)
  }
}
