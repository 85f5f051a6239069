package com.pridevex.average.model

/**
 * Screen state holding one stock entry form.
 */
data class UiState(val stockEntry:StockEntryInput)
