/*
 * Holds the edit form for one stored stock: it starts as an entry dated today, is replaced by the
 * stored record once the repository emits it, takes form changes through updateStockAdjustment and
 * saves the current entry with stockUpdate.
 */
package com.pridevex.average.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pridevex.average.model.StockEntryInput
import com.pridevex.average.model.StockRepository
import com.pridevex.average.model.UiState
import com.pridevex.average.model.toStock
import com.pridevex.average.model.toStockEntryInput
import com.pridevex.average.screen.StockEditScreen
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class StockEditViewModel(
    private val stockRepository: StockRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Throws IllegalStateException when the navigation argument is absent.
     */
    private val stockId: Int = checkNotNull(savedStateHandle[StockEditScreen.stockIdArg])

    val currentDate = Date()
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * Computed once, so a screen left open past midnight keeps the earlier day.
     */
    var formattedDate = dateFormat.format(currentDate)

    /**
     * Placeholder until loading finishes; edits made before then are overwritten by the loaded
     * record.
     */
    private var _uiState = MutableStateFlow(UiState(StockEntryInput(date = formattedDate)))

    var uiState: StateFlow<UiState> = _uiState.asStateFlow()

    init {
        // Load the stored stock, but show today's date instead of the saved one
        viewModelScope.launch {
            // Takes only the first non-null emission, so later database changes don't reach the
            // form and a missing id leaves the placeholder.
            val stockData = stockRepository.getStockById(stockId).filterNotNull().first()
            _uiState.update {
                it.copy(stockEntry = stockData.toStockEntryInput().copy(date = formattedDate))
            }
        }
    }

    fun updateStockAdjustment(stock: StockEntryInput) {
        _uiState.update {
            it.copy(stockEntry = stock)
        }
    }

    suspend fun stockUpdate() {
        // Saves whatever entry the state holds when called.
        stockRepository.updateStock(uiState.value.stockEntry.toStock())
    }
}
