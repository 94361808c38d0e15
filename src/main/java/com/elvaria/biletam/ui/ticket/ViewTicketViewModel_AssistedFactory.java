/*
 * Builds a ViewTicketViewModel from a ticket repository and a SavedStateHandle supplied by the
 * caller. The repository is fetched from its provider on every create call, not once at
 * construction.
 */
package com.elvaria.biletam.ui.ticket;

import androidx.lifecycle.SavedStateHandle;

import com.elvaria.biletam.data.TicketRepository;

import javax.inject.Inject;
import javax.inject.Provider;

public final class ViewTicketViewModel_AssistedFactory implements ViewTicketViewModel.Factory {
  private final Provider<TicketRepository> repository;

  @Inject
  public ViewTicketViewModel_AssistedFactory(Provider<TicketRepository> repository) {
    this.repository = repository;
  }

  @Override
  public ViewTicketViewModel create(SavedStateHandle handle) {
    return new ViewTicketViewModel(repository.get(), handle);
  }
}
