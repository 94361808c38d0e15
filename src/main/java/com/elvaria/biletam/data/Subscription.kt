/*
 * Room entity and Gson model for a user's subscription, where multiword fields map to snake_case
 * column and JSON names. enabled, token and expiryDate are var, so they can be changed in place
 * before an update.
 */
package com.elvaria.biletam.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.util.Date

@Entity
data class Subscription(
    @PrimaryKey
    val id: Int?,
    @ColumnInfo(name = "user_id")
    @SerializedName("user_id")
    val userId: Int,
    var enabled: Boolean?,
    @ColumnInfo(name = "city_ids")
    @SerializedName("city_ids")
    val cityIds: String?,
    @ColumnInfo(name = "category_ids")
    @SerializedName("category_ids")
    val categoryIds: String?,
    var token: String?,
    @ColumnInfo(name = "expiry_date")
    @SerializedName("expiry_date")
    var expiryDate: Date?
)
