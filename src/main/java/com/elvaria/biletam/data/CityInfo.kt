/*
 * Carries a city's id and name together with its country's currency.
 */
package com.elvaria.biletam.data

import androidx.room.ColumnInfo

data class CityInfo(
    @ColumnInfo(name = "id")
    val id: Long,
    @ColumnInfo(name = "name")
    val name: String,
    @ColumnInfo(name = "currency")
    val currency: String
)
