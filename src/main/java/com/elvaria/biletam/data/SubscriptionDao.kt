/*
 * Reads a user's subscription either blocking or as observable LiveData, and inserts, updates or
 * retokens rows.
 */
package com.elvaria.biletam.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface SubscriptionDao {
    /**
     * Runs synchronously on the calling thread and returns null when the user has no row.
     */
    @Query("SELECT * FROM Subscription WHERE user_id =:userId")
    fun get(userId: Int): Subscription?

    @Query("SELECT * FROM Subscription WHERE user_id =:userId")
    fun getLiveData(userId: Int): LiveData<Subscription>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(subscription: Subscription)

    /**
     * Has no WHERE clause, so every subscription row receives the token.
     */
    @Query("UPDATE subscription SET token=:token")
    fun updateToken(token: String?)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(subscription: Subscription)
}
