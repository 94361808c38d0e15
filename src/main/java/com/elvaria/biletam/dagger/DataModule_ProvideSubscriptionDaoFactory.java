/*
 * Supplies a SubscriptionDao by taking the AppDatabase from dbProvider and handing it to
 * DataModule.provideSubscriptionDao. get pulls the database on every call, so this factory keeps
 * no instance of its own; create builds the factory, and the static method lets a component call
 * the module directly.
 */
package com.elvaria.biletam.dagger;

import com.elvaria.biletam.data.AppDatabase;
import com.elvaria.biletam.data.SubscriptionDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DataModule_ProvideSubscriptionDaoFactory implements Factory<SubscriptionDao> {
  private final DataModule module;

  private final Provider<AppDatabase> dbProvider;

  public DataModule_ProvideSubscriptionDaoFactory(DataModule module,
      Provider<AppDatabase> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public SubscriptionDao get() {
    return provideSubscriptionDao(module, dbProvider.get());
  }

  public static DataModule_ProvideSubscriptionDaoFactory create(DataModule module,
      Provider<AppDatabase> dbProvider) {
    return new DataModule_ProvideSubscriptionDaoFactory(module, dbProvider);
  }

  // A null from the module fails here with a NullPointerException.
  public static SubscriptionDao provideSubscriptionDao(DataModule instance, AppDatabase db) {
    return Preconditions.checkNotNull(instance.provideSubscriptionDao(db), "Cannot return null from a non-@Nullable @Provides method");
  }
}
