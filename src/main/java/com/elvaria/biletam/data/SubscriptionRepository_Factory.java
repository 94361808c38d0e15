/*
 * Builds a SubscriptionRepository from three dependencies: the Webservice, the SubscriptionDao and
 * SharedPreferences. get pulls each provider in that order and passes the results to newInstance,
 * which calls the constructor in the same argument order, so every get yields a new repository.
 */
package com.elvaria.biletam.data;

import android.content.SharedPreferences;

import com.elvaria.biletam.api.Webservice;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SubscriptionRepository_Factory implements Factory<SubscriptionRepository> {
  private final Provider<Webservice> webserviceProvider;

  private final Provider<SubscriptionDao> daoProvider;

  private final Provider<SharedPreferences> sharedPrefsProvider;

  public SubscriptionRepository_Factory(Provider<Webservice> webserviceProvider,
      Provider<SubscriptionDao> daoProvider, Provider<SharedPreferences> sharedPrefsProvider) {
    this.webserviceProvider = webserviceProvider;
    this.daoProvider = daoProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  @Override
  public SubscriptionRepository get() {
    return newInstance(webserviceProvider.get(), daoProvider.get(), sharedPrefsProvider.get());
  }

  public static SubscriptionRepository_Factory create(Provider<Webservice> webserviceProvider,
      Provider<SubscriptionDao> daoProvider, Provider<SharedPreferences> sharedPrefsProvider) {
    return new SubscriptionRepository_Factory(webserviceProvider, daoProvider, sharedPrefsProvider);
  }

  /**
   * The argument order must match the SubscriptionRepository constructor: webservice, dao, then
   * shared preferences; no null checks are made.
   */
  public static SubscriptionRepository newInstance(Webservice webservice, SubscriptionDao dao,
      SharedPreferences sharedPrefs) {
    return new SubscriptionRepository(webservice, dao, sharedPrefs);
  }
}
