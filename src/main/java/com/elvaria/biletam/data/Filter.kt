/*
 * Gson-mapped filter payload. SerializedName gives the snake_case JSON keys, while free and
 * discount keep their property names. Every field is nullable.
 */
package com.elvaria.biletam.data

import com.google.gson.annotations.SerializedName
import java.util.Date

data class Filter(
    @SerializedName("category_ids")
    val categoryIds: String?,
    @SerializedName("city_ids")
    val cityIds: String?,
    @SerializedName("date_from")
    val dateFrom: Date?,
    @SerializedName("date_to")
    val dateTo: Date?,
    @SerializedName("type_id")
    val typeId: Int?,

    val free: Boolean?,
    val discount: Boolean?
)
