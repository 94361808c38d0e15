/*
 * Builds one Room database for the process, seeded from a prebuilt asset file. The first call to
 * getDatabase creates it under a lock, and later calls return the cached instance without locking.
 */
package com.elvaria.biletam.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * Singleton database implementation
 *
 * @constructor if database doesn't exist, creates it from file asset
 */
@Database(
    entities = [User::class, Ticket::class, Category::class,
        Country::class, City::class, Subscription::class],
    version = 1, exportSchema = false
)
/**
 * Converters maps field types that Room cannot store directly.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun ticketDao(): TicketDao
    abstract fun categoryDao(): CategoryDao
    abstract fun countryDao(): CountryDao
    abstract fun cityDao(): CityDao
    abstract fun subscriptionDao(): SubscriptionDao

    companion object {
        /**
         * Volatile makes a write from one thread visible to reads in other threads.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // Fast path that skips the lock once the database exists.
            INSTANCE?.let { return it }
            synchronized(this) {
                // Another thread may have built it while this one waited for the lock.
                INSTANCE?.let { return it }
                // The application context keeps the database from holding an Activity.
                // createFromAsset copies the bundled file on first creation, and a version change
                // without a migration rebuilds the tables.
                val instance = Room.databaseBuilder(
                    context.applicationContext, AppDatabase::class.java, "biletam.db"
                )
                    .fallbackToDestructiveMigration()
                    .createFromAsset("biletam.db")
                    .build()
                // Assigned before the lock is released, so waiting threads then find it.
                INSTANCE = instance

                return instance
            }
        }
    }
}
