/*
 * Builds a new CityRepository from the CityDao that daoProvider returns, once per get; newInstance
 * is the same construction for a caller that already has the dao.
 */
package com.elvaria.biletam.data;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CityRepository_Factory implements Factory<CityRepository> {
  private final Provider<CityDao> daoProvider;

  public CityRepository_Factory(Provider<CityDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public CityRepository get() {
    return newInstance(daoProvider.get());
  }

  public static CityRepository_Factory create(Provider<CityDao> daoProvider) {
    return new CityRepository_Factory(daoProvider);
  }

  public static CityRepository newInstance(CityDao dao) {
    return new CityRepository(dao);
  }
}
