/*
 * Creates a CategoryViewModel from a caller-supplied SavedStateHandle plus a CategoryRepository
 * looked up from the provider when create runs.
 */
package com.elvaria.biletam.ui.category;

import androidx.lifecycle.SavedStateHandle;

import com.elvaria.biletam.data.CategoryRepository;

import javax.inject.Inject;
import javax.inject.Provider;

public final class CategoryViewModel_AssistedFactory implements CategoryViewModel.Factory {
  private final Provider<CategoryRepository> repository;

  @Inject
  public CategoryViewModel_AssistedFactory(Provider<CategoryRepository> repository) {
    this.repository = repository;
  }

  /**
   * The handle is passed through unchanged as the second constructor argument.
   */
  @Override
  public CategoryViewModel create(SavedStateHandle handle) {
    return new CategoryViewModel(
        repository.get(),
        handle);
  }
}
