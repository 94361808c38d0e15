/*
 * Adapts DataModule's city DAO method to a Provider: get fetches the database and passes it to the
 * module. It holds no cache itself, and the component scopes it with DoubleCheck.
 */
package com.elvaria.biletam.dagger;

import com.elvaria.biletam.data.AppDatabase;
import com.elvaria.biletam.data.CityDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DataModule_ProvideCityDaoFactory implements Factory<CityDao> {
  private final DataModule module;

  private final Provider<AppDatabase> dbProvider;

  public DataModule_ProvideCityDaoFactory(DataModule module, Provider<AppDatabase> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public CityDao get() {
    // The database is resolved on each call; with the component's scoped dbProvider, this is
    // always the same instance.
    return provideCityDao(module, dbProvider.get());
  }

  public static DataModule_ProvideCityDaoFactory create(DataModule module,
      Provider<AppDatabase> dbProvider) {
    return new DataModule_ProvideCityDaoFactory(module, dbProvider);
  }

  public static CityDao provideCityDao(DataModule instance, AppDatabase db) {
    // A null DAO from the module throws a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideCityDao(db), "Cannot return null from a non-@Nullable @Provides method");
  }
}
