package com.elvaria.biletam.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/**
 * Business model representing a city database row
 *
 * Contains a relation to [Country], for what a given city is related
 *
 * @param countryId This is an identifier of a given [Country] which is registered as primary key
 */
@Entity(
    tableName = "city",
    foreignKeys = [ForeignKey(entity = Country::class, parentColumns = ["id"], childColumns = ["country_id"])]
)
/**
 * country_id must reference an existing Country id. Room enforces foreign keys, so an insert or
 * delete that breaks the link fails.
 */
data class City(
    @PrimaryKey val id: Long,
    @ColumnInfo(name = "country_id") val countryId: Long,
    @ColumnInfo(name = "name", index = true) val name: String
)
