/*
 * Assigns the abstractFactory field of a CategoryActivity with an
 * InjectingSavedStateViewModelFactory from the held provider; create wraps a provider in a new
 * injector, and injectMembers does the lookup and the assignment.
 */
package com.elvaria.biletam.ui.category;

import com.elvaria.biletam.utils.InjectingSavedStateViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CategoryActivity_MembersInjector implements MembersInjector<CategoryActivity> {
  private final Provider<InjectingSavedStateViewModelFactory> abstractFactoryProvider;

  public CategoryActivity_MembersInjector(
      Provider<InjectingSavedStateViewModelFactory> abstractFactoryProvider) {
    this.abstractFactoryProvider = abstractFactoryProvider;
  }

  public static MembersInjector<CategoryActivity> create(
      Provider<InjectingSavedStateViewModelFactory> abstractFactoryProvider) {
    return new CategoryActivity_MembersInjector(abstractFactoryProvider);
  }

  @Override
  public void injectMembers(CategoryActivity instance) {
    injectAbstractFactory(instance, abstractFactoryProvider.get());
  }

  /**
   * Writes the field directly, so the field must not be private; called alone, it lets a caller
   * supply a factory without a provider.
   */
  public static void injectAbstractFactory(CategoryActivity instance,
      InjectingSavedStateViewModelFactory abstractFactory) {
    instance.abstractFactory = abstractFactory;
  }
}
