/*
 * Supplies a TicketDao from the AppDatabase that dbProvider gives, through
 * DataModule.provideTicketDao; nothing is cached here, so each get asks dbProvider and the module
 * again.
 */
package com.elvaria.biletam.dagger;

import com.elvaria.biletam.data.AppDatabase;
import com.elvaria.biletam.data.TicketDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DataModule_ProvideTicketDaoFactory implements Factory<TicketDao> {
  private final DataModule module;

  private final Provider<AppDatabase> dbProvider;

  public DataModule_ProvideTicketDaoFactory(DataModule module, Provider<AppDatabase> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public TicketDao get() {
    return provideTicketDao(module, dbProvider.get());
  }

  public static DataModule_ProvideTicketDaoFactory create(DataModule module,
      Provider<AppDatabase> dbProvider) {
    return new DataModule_ProvideTicketDaoFactory(module, dbProvider);
  }

  // Rejects a null TicketDao from the module with a NullPointerException carrying this message, so
  // consumers never receive null.
  public static TicketDao provideTicketDao(DataModule instance, AppDatabase db) {
    return Preconditions.checkNotNull(instance.provideTicketDao(db), "Cannot return null from a non-@Nullable @Provides method");
  }
}
