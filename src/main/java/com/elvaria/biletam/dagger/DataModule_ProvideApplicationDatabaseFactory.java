/*
 * Adapts DataModule's database method to a Provider: get reads the Context from its provider and
 * calls the module. It caches nothing; the component wraps it in DoubleCheck to get one database
 * per graph.
 */
package com.elvaria.biletam.dagger;

import android.content.Context;

import com.elvaria.biletam.data.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DataModule_ProvideApplicationDatabaseFactory implements Factory<AppDatabase> {
  private final DataModule module;

  private final Provider<Context> contextProvider;

  public DataModule_ProvideApplicationDatabaseFactory(DataModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppDatabase get() {
    // The Context is fetched on every call, and a new call to the module method follows each time.
    return provideApplicationDatabase(module, contextProvider.get());
  }

  public static DataModule_ProvideApplicationDatabaseFactory create(DataModule module,
      Provider<Context> contextProvider) {
    return new DataModule_ProvideApplicationDatabaseFactory(module, contextProvider);
  }

  public static AppDatabase provideApplicationDatabase(DataModule instance, Context context) {
    // A null result from the module method throws a NullPointerException with this message instead
    // of passing null into the graph.
    return Preconditions.checkNotNull(instance.provideApplicationDatabase(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
