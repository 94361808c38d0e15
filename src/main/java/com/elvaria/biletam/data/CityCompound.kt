/*
 * Holds one aggregated row of city names and ids.
 */
package com.elvaria.biletam.data

data class CityCompound(
    val names: String,
    val ids: String
)
