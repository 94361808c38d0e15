/*
 * Gives Room access to stored tickets. Inserts replace rows that have the same id. Reads join
 * tickets with their category, city and country into TicketInfo, either as a paged source or as
 * single lookups, and deletes remove one ticket or all of them.
 */
package com.elvaria.biletam.data

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface TicketDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(ticket: Ticket)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertList(tickets: List<Ticket>)

    /**
     * Room invalidates this factory when the tables change, so rows inserted by
     * TicketBoundaryCallback show up in the paged list.
     */
    @Query(unionQuery)
    fun getAllInfo() : DataSource.Factory<Int, TicketInfo>

    @Query("delete from tickets where id = :id")
    suspend fun delete(id: Int)

    @Query("delete from tickets")
    suspend fun deleteAll()

    /**
     * Appends with "and", which works only because unionQuery ends inside its where clause.
     */
    @Query("$unionQuery and tickets.id=:id")
    suspend fun getInfoById(id: Int): TicketInfo

    @Query("select * from tickets where id=:id")
    fun getById(id: Int): LiveData<Ticket>

    companion object {
        // The joins are written as where conditions. A ticket with no matching category, city or
        // country row is left out of every result.
        const val unionQuery = "select tickets.id, user_id as userId, images, group_id as groupId, date, any_time as " +
                "anyTime, expiry_date as expiryDate, count, type_id as typeId, price, buy_price as buyPrice, bargain, " +
                "tickets.name, description, contacts, categories.name as categoryName, alt_name as categoryAltName, " +
                "cities.name as cityName, currency from tickets, category categories, city cities, country countries where tickets.category_id" +
                "=categories.id and tickets.city_id=cities.id and cities.country_id=countries.id"
    }
}
