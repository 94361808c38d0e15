/*
 * Creates a UserRepository from a Webservice, a UserDao and SharedPreferences. Each get reads the
 * three providers in that order and passes them to newInstance, so every call produces a new
 * repository; create lets a component build the factory from its providers.
 */
package com.elvaria.biletam.data;

import android.content.SharedPreferences;

import com.elvaria.biletam.api.Webservice;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserRepository_Factory implements Factory<UserRepository> {
  private final Provider<Webservice> webserviceProvider;

  private final Provider<UserDao> userDaoProvider;

  private final Provider<SharedPreferences> sharedPrefsProvider;

  public UserRepository_Factory(Provider<Webservice> webserviceProvider,
      Provider<UserDao> userDaoProvider, Provider<SharedPreferences> sharedPrefsProvider) {
    this.webserviceProvider = webserviceProvider;
    this.userDaoProvider = userDaoProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  @Override
  public UserRepository get() {
    return newInstance(webserviceProvider.get(), userDaoProvider.get(), sharedPrefsProvider.get());
  }

  public static UserRepository_Factory create(Provider<Webservice> webserviceProvider,
      Provider<UserDao> userDaoProvider, Provider<SharedPreferences> sharedPrefsProvider) {
    return new UserRepository_Factory(webserviceProvider, userDaoProvider, sharedPrefsProvider);
  }

  /**
   * The constructor takes webservice, user dao and shared preferences in this order, matching get.
   */
  public static UserRepository newInstance(Webservice webservice, UserDao userDao,
      SharedPreferences sharedPrefs) {
    return new UserRepository(webservice, userDao, sharedPrefs);
  }
}
