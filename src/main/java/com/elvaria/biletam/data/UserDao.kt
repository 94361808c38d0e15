/*
 * Room queries for User rows: lookup by id, fetching the guest row stored at id 0, replacing
 * insert, and update.
 */
package com.elvaria.biletam.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface UserDao {

    @Query("SELECT * FROM user WHERE id = :userId" )
    fun load(userId: Int): User?

    // The guest row has id 0
    @Query("SELECT * FROM user WHERE id = 0")
    fun loadGuest(): User?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: User)

    /**
     * Room matches the row by primary key, so a user with no stored row updates nothing.
     */
    @Update
    fun update(user: User)

    companion object {
        private const val GUEST_VALUES = "0, null, null, null, null"
    }

}
