/*
 * Makes a fresh CountryRepository from the CountryDao of daoProvider on each get, and newInstance
 * offers that construction directly; CountryViewModel is built on such a repository.
 */
package com.elvaria.biletam.data;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CountryRepository_Factory implements Factory<CountryRepository> {
  private final Provider<CountryDao> daoProvider;

  public CountryRepository_Factory(Provider<CountryDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public CountryRepository get() {
    return newInstance(daoProvider.get());
  }

  public static CountryRepository_Factory create(Provider<CountryDao> daoProvider) {
    return new CountryRepository_Factory(daoProvider);
  }

  public static CountryRepository newInstance(CountryDao dao) {
    return new CountryRepository(dao);
  }
}
