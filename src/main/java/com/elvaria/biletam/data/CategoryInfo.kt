package com.elvaria.biletam.data

import androidx.room.ColumnInfo
import androidx.room.Ignore

/**
 * Business data containing Category with the identifiers of its children records
 *
 * Properties selectedIds and checkState hold the selection state of this category
 */
data class CategoryInfo(
    val id: Int,
    val name: String,
    @ColumnInfo(name = "children_ids") val childrenIds: String?
) {
    /**
     * No query column matches these, so every loaded row starts with an empty list and 0.
     */
    @Ignore
    var selectedIds: List<Int> = emptyList()
    @Ignore
    var checkState = 0
}
