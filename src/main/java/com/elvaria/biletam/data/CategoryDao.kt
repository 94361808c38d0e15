/*
 * Reads categories from the category table as single rows, joined names or child lists, and
 * inserts them in bulk.
 */
package com.elvaria.biletam.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CategoryDao {
    companion object {
        const val ALL = "Все"
        const val OTHER = "Другое"
    }

    @Query("SELECT * FROM category WHERE id = :id")
    fun getById(id: Int): LiveData<Category>

    /**
     * For ids [3, 7] this yields one row such as names "A, B" and ids "3,7"; SQLite does not
     * define the order within GROUP_CONCAT.
     */
    @Query("SELECT GROUP_CONCAT(name, ', ') AS names, GROUP_CONCAT(id, ',') AS ids FROM category WHERE id IN (:ids)")
    fun getCompoundByIds(ids: List<Int>): LiveData<CategoryCompound>

    /**
     * children_ids holds the colon-separated ids of direct children and is null for a leaf, since
     * GROUP_CONCAT over no rows gives NULL.
     */
    @Query(
        "SELECT c.id, c.name, (SELECT GROUP_CONCAT(id, ':') FROM category WHERE parent_id = c.id) AS children_ids\n" +
                "FROM category c\n" +
                "WHERE c.parent_id = :pid\n" +
                "ORDER BY c.name ASC"
    )
    fun getInfoByParentId(pid: Int): LiveData<List<CategoryInfo>>

    /**
     * Rows whose id already exists are skipped, not replaced.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(categories: List<Category>)
}
