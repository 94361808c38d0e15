/*
 * Builds FilterViewModel from a category repository and a city repository. get() resolves both
 * providers and passes them to newInstance, which calls the constructor. No instance is cached, so
 * every get() returns a new view model.
 */
package com.elvaria.biletam.ui.search;

import com.elvaria.biletam.data.CategoryRepository;
import com.elvaria.biletam.data.CityRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FilterViewModel_Factory implements Factory<FilterViewModel> {
  private final Provider<CategoryRepository> categoryRepositoryProvider;

  private final Provider<CityRepository> cityRepositoryProvider;

  public FilterViewModel_Factory(Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<CityRepository> cityRepositoryProvider) {
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.cityRepositoryProvider = cityRepositoryProvider;
  }

  @Override
  public FilterViewModel get() {
    return newInstance(categoryRepositoryProvider.get(), cityRepositoryProvider.get());
  }

  public static FilterViewModel_Factory create(
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<CityRepository> cityRepositoryProvider) {
    return new FilterViewModel_Factory(categoryRepositoryProvider, cityRepositoryProvider);
  }

  /**
   * The argument order here must match FilterViewModel's constructor, category before city.
   * newInstance also lets code build the view model from repositories it already holds.
   */
  public static FilterViewModel newInstance(CategoryRepository categoryRepository,
      CityRepository cityRepository) {
    return new FilterViewModel(categoryRepository, cityRepository);
  }
}
