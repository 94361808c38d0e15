/*
 * Supplies CategoryViewModel_AssistedFactory instances to the graph, handing over the repository
 * provider itself rather than a resolved repository, so lookup waits until the assisted factory's
 * create runs.
 */
package com.elvaria.biletam.ui.category;

import com.elvaria.biletam.data.CategoryRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CategoryViewModel_AssistedFactory_Factory implements Factory<CategoryViewModel_AssistedFactory> {
  private final Provider<CategoryRepository> repositoryProvider;

  public CategoryViewModel_AssistedFactory_Factory(
      Provider<CategoryRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * Each get builds a new assisted factory around the same provider, and no repository is fetched
   * here.
   */
  @Override
  public CategoryViewModel_AssistedFactory get() {
    return newInstance(repositoryProvider);
  }

  public static CategoryViewModel_AssistedFactory_Factory create(
      Provider<CategoryRepository> repositoryProvider) {
    return new CategoryViewModel_AssistedFactory_Factory(repositoryProvider);
  }

  public static CategoryViewModel_AssistedFactory newInstance(
      Provider<CategoryRepository> repositoryProvider) {
    return new CategoryViewModel_AssistedFactory(repositoryProvider);
  }
}
