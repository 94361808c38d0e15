/*
 * Supplies app-wide storage objects to the graph: the private preferences file, a Gson with a
 * fixed date pattern, the Room database and one DAO per table.
 */
package com.elvaria.biletam.dagger

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.elvaria.biletam.data.AppDatabase
import com.elvaria.biletam.data.CategoryDao
import com.elvaria.biletam.data.CityDao
import com.elvaria.biletam.data.CountryDao
import com.elvaria.biletam.data.SubscriptionDao
import com.elvaria.biletam.data.TicketDao
import com.elvaria.biletam.data.UserDao
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * Name of the shared preferences file holding app settings
 */
const val PREFS_FILE = "prefs_file"

@Module
class DataModule {
    @Provides
    @Singleton
    fun provideSharedPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)

    /**
     * Dates are read and written with this pattern, where X matches a zone suffix such as Z or
     * +03, so values in other formats fail to parse.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ssX").create()

    /**
     * AppDatabase.getDatabase is already process-wide, so this scope only saves repeated lookups.
     */
    @Provides
    @Singleton
    fun provideApplicationDatabase(context: Context): AppDatabase = AppDatabase.getDatabase(context)

    /**
     * All DAOs below come from the same database instance, so they share one connection pool and
     * one set of tables.
     */
    @Provides
    @Singleton
    fun provideUserDao(db: AppDatabase): UserDao = db.userDao()

    @Provides
    @Singleton
    fun provideTicketDao(db: AppDatabase): TicketDao = db.ticketDao()

    @Provides
    @Singleton
    fun provideCategoryDao(db: AppDatabase): CategoryDao = db.categoryDao()

    @Provides
    @Singleton
    fun provideCountryDao(db: AppDatabase): CountryDao = db.countryDao()

    @Provides
    @Singleton
    fun provideCityDao(db: AppDatabase): CityDao = db.cityDao()

    @Provides
    @Singleton
    fun provideSubscriptionDao(db: AppDatabase): SubscriptionDao = db.subscriptionDao()
}
