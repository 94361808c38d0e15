/*
 * Supplies AdsManager objects to Dagger's dependency graph. It keeps providers for shared
 * preferences, a context and the subscription repository. Each get() call asks all three providers
 * for a value and passes them to the AdsManager constructor. The static create method wraps
 * providers in a factory, while newInstance builds an AdsManager straight from ready values.
 */
package com.elvaria.biletam.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvaria.biletam.data.SubscriptionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdsManager_Factory implements Factory<AdsManager> {
  private final Provider<SharedPreferences> sharedPrefsProvider;

  private final Provider<Context> contextProvider;

  private final Provider<SubscriptionRepository> subsRepositoryProvider;

  public AdsManager_Factory(Provider<SharedPreferences> sharedPrefsProvider,
      Provider<Context> contextProvider,
      Provider<SubscriptionRepository> subsRepositoryProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.contextProvider = contextProvider;
    this.subsRepositoryProvider = subsRepositoryProvider;
  }

  @Override
  public AdsManager get() {
    // A new AdsManager is built on every call; the factory itself caches nothing.
    return newInstance(sharedPrefsProvider.get(), contextProvider.get(), subsRepositoryProvider.get());
  }

  public static AdsManager_Factory create(Provider<SharedPreferences> sharedPrefsProvider,
      Provider<Context> contextProvider,
      Provider<SubscriptionRepository> subsRepositoryProvider) {
    return new AdsManager_Factory(sharedPrefsProvider, contextProvider, subsRepositoryProvider);
  }

  public static AdsManager newInstance(SharedPreferences sharedPrefs, Context context,
      SubscriptionRepository subsRepository) {
    return new AdsManager(sharedPrefs, context, subsRepository);
  }
}
