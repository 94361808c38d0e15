/*
 * Adapts DataModule's country DAO method to a Provider by pulling the database from dbProvider and
 * handing it to the module. The single shared DAO per graph comes from the DoubleCheck wrapper the
 * component applies.
 */
package com.elvaria.biletam.dagger;

import com.elvaria.biletam.data.AppDatabase;
import com.elvaria.biletam.data.CountryDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DataModule_ProvideCountryDaoFactory implements Factory<CountryDao> {
  private final DataModule module;

  private final Provider<AppDatabase> dbProvider;

  public DataModule_ProvideCountryDaoFactory(DataModule module,
      Provider<AppDatabase> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public CountryDao get() {
    // Each call asks dbProvider again; the component's scoping makes that the one shared database.
    return provideCountryDao(module, dbProvider.get());
  }

  public static DataModule_ProvideCountryDaoFactory create(DataModule module,
      Provider<AppDatabase> dbProvider) {
    return new DataModule_ProvideCountryDaoFactory(module, dbProvider);
  }

  public static CountryDao provideCountryDao(DataModule instance, AppDatabase db) {
    // A null DAO from the module throws a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideCountryDao(db), "Cannot return null from a non-@Nullable @Provides method");
  }
}
