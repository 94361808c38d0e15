/*
 * Builds a CategoryRepository around the CategoryDao from daoProvider; each get makes a new
 * repository, and newInstance does the same for a caller that already holds a dao.
 */
package com.elvaria.biletam.data;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CategoryRepository_Factory implements Factory<CategoryRepository> {
  private final Provider<CategoryDao> daoProvider;

  public CategoryRepository_Factory(Provider<CategoryDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public CategoryRepository get() {
    return newInstance(daoProvider.get());
  }

  public static CategoryRepository_Factory create(Provider<CategoryDao> daoProvider) {
    return new CategoryRepository_Factory(daoProvider);
  }

  /**
   * Calls the constructor directly; no null check is made on dao here.
   */
  public static CategoryRepository newInstance(CategoryDao dao) {
    return new CategoryRepository(dao);
  }
}
