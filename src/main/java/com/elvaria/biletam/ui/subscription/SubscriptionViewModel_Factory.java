/*
 * Produces SubscriptionViewModel objects backed by subscription, category and city repositories.
 * The constructor and create only keep the three providers. get() resolves them and passes them to
 * newInstance, which invokes the view model constructor.
 */
package com.elvaria.biletam.ui.subscription;

import com.elvaria.biletam.data.CategoryRepository;
import com.elvaria.biletam.data.CityRepository;
import com.elvaria.biletam.data.SubscriptionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SubscriptionViewModel_Factory implements Factory<SubscriptionViewModel> {
  private final Provider<SubscriptionRepository> subscriptionRepositoryProvider;

  private final Provider<CategoryRepository> categoryRepositoryProvider;

  private final Provider<CityRepository> cityRepositoryProvider;

  public SubscriptionViewModel_Factory(
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<CityRepository> cityRepositoryProvider) {
    this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.cityRepositoryProvider = cityRepositoryProvider;
  }

  /**
   * Nothing is cached, so each get() returns a distinct SubscriptionViewModel. Repeated calls also
   * ask every provider again, in the fixed order subscription, category, city.
   */
  @Override
  public SubscriptionViewModel get() {
    return newInstance(subscriptionRepositoryProvider.get(), categoryRepositoryProvider.get(), cityRepositoryProvider.get());
  }

  public static SubscriptionViewModel_Factory create(
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<CityRepository> cityRepositoryProvider) {
    return new SubscriptionViewModel_Factory(subscriptionRepositoryProvider, categoryRepositoryProvider, cityRepositoryProvider);
  }

  /**
   * The argument order must follow SubscriptionViewModel's constructor. If that constructor gains
   * or reorders parameters, this method, get() and the stored providers must all change together.
   */
  public static SubscriptionViewModel newInstance(SubscriptionRepository subscriptionRepository,
      CategoryRepository categoryRepository, CityRepository cityRepository) {
    return new SubscriptionViewModel(subscriptionRepository, categoryRepository, cityRepository);
  }
}
