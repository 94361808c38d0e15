/*
 * Creates HomeViewModel instances for the graph: get resolves a TicketRepository from the held
 * provider and hands it to the constructor through newInstance.
 */
package com.elvaria.biletam.ui.home;

import com.elvaria.biletam.data.TicketRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<TicketRepository> ticketRepositoryProvider;

  public HomeViewModel_Factory(Provider<TicketRepository> ticketRepositoryProvider) {
    this.ticketRepositoryProvider = ticketRepositoryProvider;
  }

  @Override
  public HomeViewModel get() {
    return newInstance(ticketRepositoryProvider.get());
  }

  public static HomeViewModel_Factory create(
      Provider<TicketRepository> ticketRepositoryProvider) {
    return new HomeViewModel_Factory(ticketRepositoryProvider);
  }

  /**
   * Static so the view model can be built from an existing repository without any provider.
   */
  public static HomeViewModel newInstance(TicketRepository ticketRepository) {
    return new HomeViewModel(ticketRepository);
  }
}
