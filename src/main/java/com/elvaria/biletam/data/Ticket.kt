/*
 * Describes one ticket as both a Room row in the "tickets" table and a Gson object read from the
 * web service. The snake_case JSON keys and column names map onto camelCase properties. Properties
 * with no ColumnInfo keep their own names as column names.
 */
package com.elvaria.biletam.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

import java.util.Date

/**
 * id is the primary key, so inserting a ticket whose id already exists replaces that row under the
 * REPLACE strategy used by TicketDao.
 */
@Entity(tableName = "tickets")
data class Ticket(
    @PrimaryKey
    val id: Int?,
    @ColumnInfo(name = "user_id")
    @SerializedName(value="user_id")
    val userId: Int,
    @ColumnInfo(name = "category_id")
    @SerializedName(value="category_id")
    val categoryId: Int,
    @ColumnInfo(name = "city_id")
    @SerializedName(value="city_id")
    val cityId: Long,
    val images: String?,
    @ColumnInfo(name = "group_id")
    @SerializedName(value="group_id")
    val groupId: Int,
    val date: Date?,
    @ColumnInfo(name = "expiry_date")
    @SerializedName(value="expiry_date")
    val expiryDate: Date?,
    @ColumnInfo(name = "any_time")
    @SerializedName(value="any_time")
    val anyTime: Boolean?,
    val count: Int?,
    @ColumnInfo(name = "type_id")
    @SerializedName(value="type_id")
    val typeId: Int,
    val price: Double,
    @ColumnInfo(name = "buy_price")
    @SerializedName(value="buy_price")
    val buyPrice: Double?,
    val bargain: Boolean?,
    val name: String,
    val description: String?,
    val contacts: String?
)
