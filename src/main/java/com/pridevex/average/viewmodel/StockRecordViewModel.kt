/*
 * Keeps the state for recording stock buys and sales, and exposes repository data as observable
 * flows. A draft entry lives in uiState. stockEntry replaces the draft as the user types,
 * stockEntryDone converts and inserts it, and clearStockEntry resets it to a blank entry. Stock
 * and currency lists come from repository flows, and the per-currency sums are rebuilt whenever
 * the currency list changes. The start route shows onboarding until the saved onboarding flag says
 * otherwise.
 */
package com.pridevex.average.viewmodel

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pridevex.average.model.DataStoreRepository
import com.pridevex.average.model.Stock
import com.pridevex.average.model.StockEntryInput
import com.pridevex.average.model.StockRepository
import com.pridevex.average.model.UiState
import com.pridevex.average.model.isLoading
import com.pridevex.average.model.toStock
import com.pridevex.average.screen.OnBoardingScreen
import com.pridevex.average.screen.StockListScreen
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class StockRecordViewModel(
    private val stockRepository: StockRepository,
    private val dataStoreRepository: DataStoreRepository
) :
    ViewModel() {

    val currentDate: Date = Date()
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * The date is formatted once, when the ViewModel is built, so every later entry and sale from
     * this instance carries that same day.
     */
    var formattedDate = dateFormat.format(currentDate)

    /**
     * clearStockEntry reuses this object, so a cleared form gets the construction-time date and
     * empty text fields.
     */
    private val initialEntry = StockEntryInput(
        date = formattedDate , stockCode = "", qty = "", buyPrice = "", currency = ""
    )

    private val _uiState = MutableStateFlow(UiState(initialEntry))
    val uiState = _uiState.asStateFlow()

    fun stockEntry(stock: StockEntryInput) {
        _uiState.update {
            it.copy(stockEntry = stock)
        }
    }

    fun stockEntryDone() {
        viewModelScope.launch {
            // The draft is read when the coroutine runs and is not cleared here, so callers reset
            // it with clearStockEntry.
            val stock = uiState.value.stockEntry.toStock()
            stockRepository.insertStock(stock)
        }
    }

    fun clearStockEntry() {
        _uiState.update {
            it.copy(stockEntry = initialEntry)
        }
    }

    /**
     * Sorted by stockCode. WhileSubscribed(5_000) keeps the query alive for five seconds after the
     * last collector leaves, and collectors see an empty list until the first database value
     * arrives.
     */
    val stockList: StateFlow<List<Stock>> =
        stockRepository.getAllStocks()
            .map { list ->
                if (list.isEmpty())
                    emptyList()
                else
                    list.sortedBy { it.stockCode }
            }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5_000),
                initialValue = emptyList()
            )

    val stockCurrencyList: StateFlow<List<String>> =
        stockRepository.getAllCurrency()
            .map { list ->
                if (list.isEmpty()) {
                Log.d("MyViewModel", "Stocks list is empty, using test data")
                emptyList()
            } else {
                Log.d("MyViewModel", "Stocks list fetched from repository")
                list
            }
            }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5_000),
                initialValue = emptyList()
            )

    /**
     * Only getSum writes this map.
     */
    private val _currencySumMap = MutableStateFlow<Map<String, Double>>(emptyMap())
    val currencySumMap: StateFlow<Map<String, Double>> get() = _currencySumMap

    /**
     * This init block must stay below stockCurrencyList, because properties and init blocks run in
     * source order and the flow must already exist.
     */
    init {
        getSum(stockCurrencyList)
    }

    // Builds a currency -> summed amount map from one sum flow per currency
    fun getSum(currencyList: StateFlow<List<String>>) {
        viewModelScope.launch {
            // collectLatest cancels the previous combine when the currency list changes, so each
            // new list starts a fresh set of sum flows.
            currencyList.collectLatest { currencies ->
                val sumFlows =
                    currencies.map { currency ->
                        // SUM is NULL once a currency has no stock left
                        stockRepository.sumAmountCurrency(currency)
                            .map { sum: Double? -> currency to (sum ?: 0.0) }
                    }
                // combine emits once every currency's flow has produced a value, then again on any
                // change. For example, USD at 150.0 and EUR at null give {USD=150.0, EUR=0.0}.
                combine(sumFlows) { it.toMap() }
                    .collect { map ->
                        _currencySumMap.value = map
                    }
            }
        }
    }

    fun deleteStock(stock: Stock) {
        viewModelScope.launch {
            stockRepository.deleteStock(stock)
        }
    }

    /**
     * With 10 held at buyPrice 5.0, selling 3 gives qty 7 and totalValue 35.0. The history list is
     * replaced by the caller's list.
     */
    fun sellStock(stock: Stock, qty: Int, stockRecord: List<String>){
        viewModelScope.launch {
            val updatedStock = stock.copy(
                qty = stock.qty - qty ,
                totalValue = (stock.qty - qty) * stock.buyPrice,
                date = formattedDate,
                recordHistory = stockRecord
            )
            stockRepository.updateStock(updatedStock)
        }
    }

    private val _isLoading = MutableStateFlow(isLoading())
    val isLoading: StateFlow<isLoading> = _isLoading

    /**
     * copy keeps every other field of the loading state unchanged.
     */
    fun setIsLoading(status: Boolean) {
        _isLoading.update {
            it.copy(isLoading = status)
        }
    }

    /**
     * This is a Compose State, so composables that read it recompose when the collector below
     * changes the route.
     */
    private val _startDestination: MutableState<String> = mutableStateOf(OnBoardingScreen.route)
    val startDestination: State<String> = _startDestination

    /**
     * The route is not changed here. It changes only when isFinishOnboarding emits to the
     * collector below.
     */
    fun setOnboardingStatus(isFinish: Boolean) {
        viewModelScope.launch {
            dataStoreRepository.saveOnboardingStatus(isFinish)
        }
    }

    init {
        viewModelScope.launch {
            // This collection runs for the ViewModel's lifetime, and each emission overwrites the
            // start route.
            dataStoreRepository.isFinishOnboarding.collect { onBoardingFinish ->
                if (onBoardingFinish) {
                    _startDestination.value = StockListScreen.route
                } else {
                    _startDestination.value = OnBoardingScreen.route
                }
            }
        }
    }
}
