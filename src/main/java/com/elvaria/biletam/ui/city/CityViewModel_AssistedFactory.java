/*
 * Makes a CityViewModel by pairing the caller's SavedStateHandle with a CityRepository fetched
 * from the provider when create is called.
 */
package com.elvaria.biletam.ui.city;

import androidx.lifecycle.SavedStateHandle;

import com.elvaria.biletam.data.CityRepository;

import javax.inject.Inject;
import javax.inject.Provider;

public final class CityViewModel_AssistedFactory implements CityViewModel.Factory {
  private final Provider<CityRepository> repository;

  @Inject
  public CityViewModel_AssistedFactory(Provider<CityRepository> repository) {
    this.repository = repository;
  }

  /**
   * A new view model is built on every call.
   */
  @Override
  public CityViewModel create(SavedStateHandle handle) {
    return new CityViewModel(
        repository.get(),
        handle);
  }
}
