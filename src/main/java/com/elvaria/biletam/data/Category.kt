package com.elvaria.biletam.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Business model representing a category name with its Identifier
 *
 * @param parentId value is id of a parent row
 */
@Entity(tableName = "category")
data class Category(
    @PrimaryKey val id: Int,
    @ColumnInfo(name = "name", index = true) val name: String,
    @ColumnInfo(name = "alt_name", index = true) val altName: String?,
    @ColumnInfo(name = "parent_id") val parentId: Int
)
