/*
 * Wraps CityDao for the UI. Paged queries become LiveData lists, and comma-separated id strings
 * become id lists.
 */
package com.elvaria.biletam.data

import androidx.lifecycle.LiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CityRepository
@Inject
constructor(private val dao: CityDao) {

    fun search(query: String?, countryId: Long): LiveData<PagedList<City>> {

        // A null query lists the whole country in priority order. Any other string, even an empty
        // one, uses the LIKE search sorted by name.
        val factory = when (query) {
            null -> dao.getByCountryId(countryId)
            else -> dao.search(query, countryId)
        }

        return LivePagedListBuilder(factory, DATABASE_PAGE_SIZE).build()
    }

    fun getById(id: Long): LiveData<City?> {
        return dao.getById(id)
    }

    // sids is a comma-separated list of city ids
    fun getCompoundByIds(sids: String): LiveData<CityCompound>{
        // Each piece must parse as a Long, so "3,,5" throws NumberFormatException.
        val list = sids.split(",").map { it.toLong() }
        return dao.getByIds(list)
    }

    fun getInfoById(id: Long) = dao.getInfoById(id)

    companion object {
        private const val DATABASE_PAGE_SIZE = 20
    }
}
