/*
 * Room queries over the city table: lookup by id, a paged listing and search within one country, a
 * join with country for the currency, bulk insert and an aggregated fetch of several ids.
 */
package com.elvaria.biletam.data

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.intellij.lang.annotations.Language

@Dao
interface CityDao {
    @Query("SELECT * FROM city WHERE id=:id")
    fun getById(id: Long): LiveData<City?>

    /**
     * Listed names get ranks 1 to 20 and sort descending, so 'Amsterdam' (20) comes before
     * 'İstanbul' (1). Unlisted names get 0 and fall to the end, sorted alphabetically.
     */
    @Query("SELECT * FROM city WHERE country_id = :countryId ORDER BY CASE name WHEN 'İstanbul' THEN 1 WHEN 'Ankara' THEN 2 WHEN 'Antalya' THEN 3 WHEN 'Bursa' THEN 4 WHEN 'Eskişehir' THEN 5 WHEN 'Bodrum' THEN 6 WHEN 'İzmir' THEN 7 WHEN 'Trabzon' THEN 8 WHEN 'Samandağ' THEN 9 WHEN 'Göksu' THEN 10 WHEN 'London' THEN 11 WHEN 'Paris' THEN 12 WHEN 'Vienna' THEN 13 WHEN 'Berlin' THEN 14 WHEN 'Rome' THEN 15 WHEN 'Frankfurt' THEN 16 WHEN 'Morocco' THEN 17 WHEN 'Madrid' THEN 18 WHEN 'Malaga' THEN 19 WHEN 'Amsterdam' THEN 20 ELSE 0 END DESC, name")
    fun getByCountryId(countryId: Long): DataSource.Factory<Int, City>

    @Query("SELECT * FROM city WHERE (name LIKE '%'||:query||'%'OR name LIKE '%'||:query||'%')AND country_id = :countryId ORDER BY name")
    fun search(query: String, countryId: Long): DataSource.Factory<Int, City>

    @Language("RoomSql")
    @Query("SELECT c.id, c.name, cu.currency FROM city c JOIN country cu ON c.country_id = cu.id WHERE c.id=:id")
    fun getInfoById(id: Long): LiveData<CityInfo?>

    /**
     * IGNORE keeps the existing row when an inserted city's primary key already exists.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(cities: List<City>)

    /**
     * Collapses all matching rows into one row: names joined by '/', ids joined by group_concat's
     * default comma.
     */
    @Query("SELECT group_concat(name, '/') AS names, group_concat(id) AS ids FROM city WHERE id in (:ids)")
    fun getByIds(ids : List<Long>): LiveData<CityCompound>
}
