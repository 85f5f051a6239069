/*
 * Describes one saved stock purchase as a row of the Room table stock, with numeric price,
 * quantity and total.
 */
package com.pridevex.average.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room generate the key on insert; recordHistory defaults to [] in the column.
 */
@Entity(tableName = "stock")
data class Stock(
        @PrimaryKey(autoGenerate = true)
        val id:Int = 0,

        val stockCode:String,
        val currency:String,
        val buyPrice:Double,
        val qty:Double,
        val totalValue:Double,
        val date:String,
        val stockNote:String,
        @ColumnInfo(name = "recordHistory", defaultValue = "[]")
        val recordHistory: List<String>
)
