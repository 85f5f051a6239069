/*
 * Holds one loading flag, which starts as true.
 */
package com.pridevex.average.model

data class isLoading(val isLoading:Boolean = true)
