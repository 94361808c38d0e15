/*
 * Produces EditSubscriptionViewModel instances wired to subscription, category and city
 * repositories. Three providers are held from construction. get() resolves all three and passes
 * them, in that order, to newInstance, which calls the view model constructor.
 */
package com.elvaria.biletam.ui.subscription;

import com.elvaria.biletam.data.CategoryRepository;
import com.elvaria.biletam.data.CityRepository;
import com.elvaria.biletam.data.SubscriptionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditSubscriptionViewModel_Factory implements Factory<EditSubscriptionViewModel> {
  private final Provider<SubscriptionRepository> subscriptionRepositoryProvider;

  private final Provider<CategoryRepository> categoryRepositoryProvider;

  private final Provider<CityRepository> cityRepositoryProvider;

  public EditSubscriptionViewModel_Factory(
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<CityRepository> cityRepositoryProvider) {
    this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.cityRepositoryProvider = cityRepositoryProvider;
  }

  /**
   * Each call resolves the providers again and builds a new view model. Keeping a view model or
   * sharing it is therefore up to whoever calls get().
   */
  @Override
  public EditSubscriptionViewModel get() {
    return newInstance(subscriptionRepositoryProvider.get(), categoryRepositoryProvider.get(), cityRepositoryProvider.get());
  }

  public static EditSubscriptionViewModel_Factory create(
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<CityRepository> cityRepositoryProvider) {
    return new EditSubscriptionViewModel_Factory(subscriptionRepositoryProvider, categoryRepositoryProvider, cityRepositoryProvider);
  }

  /**
   * The parameter order mirrors the constructor: subscription, category, city. Passing the wrong
   * repository type fails at compile time, but this order must still be kept in step with the
   * constructor.
   */
  public static EditSubscriptionViewModel newInstance(SubscriptionRepository subscriptionRepository,
      CategoryRepository categoryRepository, CityRepository cityRepository) {
    return new EditSubscriptionViewModel(subscriptionRepository, categoryRepository, cityRepository);
  }
}
