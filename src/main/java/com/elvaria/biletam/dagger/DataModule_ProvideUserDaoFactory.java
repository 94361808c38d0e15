/*
 * Supplies a UserDao by reading the AppDatabase from dbProvider and passing it to
 * DataModule.provideUserDao on every get; create and the static provideUserDao expose the same
 * path without a factory instance.
 */
package com.elvaria.biletam.dagger;

import com.elvaria.biletam.data.AppDatabase;
import com.elvaria.biletam.data.UserDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DataModule_ProvideUserDaoFactory implements Factory<UserDao> {
  private final DataModule module;

  private final Provider<AppDatabase> dbProvider;

  public DataModule_ProvideUserDaoFactory(DataModule module, Provider<AppDatabase> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public UserDao get() {
    return provideUserDao(module, dbProvider.get());
  }

  public static DataModule_ProvideUserDaoFactory create(DataModule module,
      Provider<AppDatabase> dbProvider) {
    return new DataModule_ProvideUserDaoFactory(module, dbProvider);
  }

  // A null UserDao from the module throws a NullPointerException here instead of being injected.
  public static UserDao provideUserDao(DataModule instance, AppDatabase db) {
    return Preconditions.checkNotNull(instance.provideUserDao(db), "Cannot return null from a non-@Nullable @Provides method");
  }
}
