package com.elvaria.biletam.data

import androidx.room.ColumnInfo

/**
 * Data class containing list of selected Categories and its names
 *
 * @param names String of comma separated names based on list of identifiers from parameter
 * @param ids Plain copy of parameter with IDs
 */
data class CategoryCompound(
    @ColumnInfo(name = "names") val names: String,
    @ColumnInfo(name = "ids") val ids: String
)
