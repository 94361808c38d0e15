package com.elvaria.biletam.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

import java.util.Date

/**
 * The same class is parsed from web service JSON, with snake_case keys mapped by SerializedName,
 * and stored by Room in "tickets". Rows are keyed by id.
 */
@Entity(tableName = "tickets")
data class Ticket(
    @PrimaryKey
    val id: Int?,
    @SerializedName(value="user_id")
    val userId: Int,
    @SerializedName(value="category_id")
    val categoryId: Int,
    @SerializedName(value="city_id")
    val cityId: Long,
    val images: String?,
    @SerializedName(value="group_id")
    val groupId: Int,
    val date: Date?,
    @SerializedName(value="expiry_date")
    val expiryDate: Date?,
    @SerializedName(value="any_time")
    val anyTime: Boolean?,
    val count: Int?,
    @SerializedName(value="type_id")
    val typeId: Int,
    val price: Double,
    @SerializedName(value="buy_price")
    val buyPrice: Double?,
    val bargain: Boolean?,
    val name: String,
    val description: String?,
    val contacts: String?
)
