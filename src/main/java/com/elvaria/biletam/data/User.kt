/*
 * Room entity for the "user" table that Gson also parses from JSON, mapping "type_id" to typeId;
 * only token is mutable.
 */
package com.elvaria.biletam.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "user")
data class User(
    @PrimaryKey
    val id: Int,
    @SerializedName("type_id")
    val typeId: Int?,
    val name: String?,
    val email: String?,
    var token: String?
) {

}
