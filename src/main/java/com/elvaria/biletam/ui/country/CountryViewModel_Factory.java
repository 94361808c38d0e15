/*
 * Builds CountryViewModel objects for the graph: get takes a CountryRepository from the provider
 * and passes it to the constructor through newInstance.
 */
package com.elvaria.biletam.ui.country;

import com.elvaria.biletam.data.CountryRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CountryViewModel_Factory implements Factory<CountryViewModel> {
  private final Provider<CountryRepository> repositoryProvider;

  public CountryViewModel_Factory(Provider<CountryRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * Every call resolves the repository again and returns a new view model.
   */
  @Override
  public CountryViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static CountryViewModel_Factory create(
      Provider<CountryRepository> repositoryProvider) {
    return new CountryViewModel_Factory(repositoryProvider);
  }

  public static CountryViewModel newInstance(CountryRepository repository) {
    return new CountryViewModel(repository);
  }
}
