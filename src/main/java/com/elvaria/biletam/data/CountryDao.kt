/*
 * Reads all countries ordered by id as LiveData, and bulk-inserts countries, skipping rows whose
 * id already exists.
 */
package com.elvaria.biletam.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CountryDao {
    @Query("SELECT * FROM country ORDER BY id")
    fun getAll(): LiveData<List<Country?>?>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(countries: List<Country>)
}
