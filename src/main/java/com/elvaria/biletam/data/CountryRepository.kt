/*
 * Injectable singleton that exposes CountryDao's observable list of all countries ordered by id.
 */
package com.elvaria.biletam.data

import androidx.lifecycle.LiveData
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CountryRepository
@Inject
constructor(private val dao: CountryDao) {
    fun getAll(): LiveData<List<Country?>?> {
        return dao.getAll()
    }
}
