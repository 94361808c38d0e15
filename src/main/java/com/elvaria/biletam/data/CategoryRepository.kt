/*
 * Passes category queries to CategoryDao, turning a comma-separated id string into a list first.
 */
package com.elvaria.biletam.data

import androidx.lifecycle.LiveData
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CategoryRepository @Inject constructor(private val dao: CategoryDao) {
    fun getById(id: Int) =
        dao.getById(id)

    fun getInfoByParentId(pid: Int) =
        dao.getInfoByParentId(pid)

    fun getCompoundByIds(sids: String): LiveData<CategoryCompound> {
        // For "3,7" this gives [3, 7]; an empty string or a piece with spaces throws
        // NumberFormatException.
        val ids = sids.split(",").map { it.toInt() }
        return dao.getCompoundByIds(ids)
    }
}
