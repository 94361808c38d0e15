/*
 * Room entity for a country, keyed by id, with its currency.
 */
package com.elvaria.biletam.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Country(
    @PrimaryKey
    val id: Long,
    val name: String,
    val currency: String
)
