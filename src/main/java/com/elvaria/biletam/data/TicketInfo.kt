/*
 * Holds one listing's fields as read-only properties, where the nullable ones, such as dates,
 * counts and prices, may be absent.
 */
package com.elvaria.biletam.data

import java.util.Date

/**
 * Being a data class, equality, hashing and copy() cover all nineteen constructor properties, so
 * two instances match only if every field matches.
 */
data class TicketInfo(
    val id:Int,
    val userId:Int,
    val categoryName: String,
    val categoryAltName: String?,
    val cityName: String,
    val images: String?,
    val groupId: Int,
    val date: Date?,
    val expiryDate: Date?,
    val anyTime: Boolean?,
    val count: Int?,
    val typeId: Int,
    val price: Double,
    val buyPrice: Double?,
    val bargain: Boolean?,
    val currency: String,
    val name: String,
    val description: String?,
    val contacts: String?


)
