/*
 * Adapts DataModule's category DAO method to a Provider by pulling the database from dbProvider
 * and asking the module for the DAO. Any sharing comes from the DoubleCheck wrapper the component
 * adds around it.
 */
package com.elvaria.biletam.dagger;

import com.elvaria.biletam.data.AppDatabase;
import com.elvaria.biletam.data.CategoryDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DataModule_ProvideCategoryDaoFactory implements Factory<CategoryDao> {
  private final DataModule module;

  private final Provider<AppDatabase> dbProvider;

  public DataModule_ProvideCategoryDaoFactory(DataModule module,
      Provider<AppDatabase> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public CategoryDao get() {
    // dbProvider is scoped in the component, so each call reuses the one database.
    return provideCategoryDao(module, dbProvider.get());
  }

  public static DataModule_ProvideCategoryDaoFactory create(DataModule module,
      Provider<AppDatabase> dbProvider) {
    return new DataModule_ProvideCategoryDaoFactory(module, dbProvider);
  }

  public static CategoryDao provideCategoryDao(DataModule instance, AppDatabase db) {
    // A null DAO from the module throws a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.provideCategoryDao(db), "Cannot return null from a non-@Nullable @Provides method");
  }
}
