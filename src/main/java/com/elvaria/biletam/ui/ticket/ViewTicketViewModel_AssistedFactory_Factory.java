/*
 * Creates ViewTicketViewModel_AssistedFactory for the dependency graph. get() passes the
 * repository provider itself, not a resolved repository, to newInstance. So no TicketRepository is
 * obtained until the assisted factory's create runs, and every get() returns a new assisted
 * factory.
 */
package com.elvaria.biletam.ui.ticket;

import com.elvaria.biletam.data.TicketRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ViewTicketViewModel_AssistedFactory_Factory implements Factory<ViewTicketViewModel_AssistedFactory> {
  private final Provider<TicketRepository> repositoryProvider;

  public ViewTicketViewModel_AssistedFactory_Factory(
      Provider<TicketRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ViewTicketViewModel_AssistedFactory get() {
    return newInstance(repositoryProvider);
  }

  public static ViewTicketViewModel_AssistedFactory_Factory create(
      Provider<TicketRepository> repositoryProvider) {
    return new ViewTicketViewModel_AssistedFactory_Factory(repositoryProvider);
  }

  public static ViewTicketViewModel_AssistedFactory newInstance(
      Provider<TicketRepository> repository) {
    return new ViewTicketViewModel_AssistedFactory(repository);
  }
}
