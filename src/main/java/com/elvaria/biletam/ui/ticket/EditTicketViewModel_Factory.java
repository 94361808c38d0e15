/*
 * Builds EditTicketViewModel from ticket, category and city repositories. Providers are stored
 * when the factory is created. get() resolves all three in that order and hands them to
 * newInstance, which calls the constructor.
 */
package com.elvaria.biletam.ui.ticket;

import com.elvaria.biletam.data.CategoryRepository;
import com.elvaria.biletam.data.CityRepository;
import com.elvaria.biletam.data.TicketRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditTicketViewModel_Factory implements Factory<EditTicketViewModel> {
  private final Provider<TicketRepository> ticketRepositoryProvider;

  private final Provider<CategoryRepository> categoryRepositoryProvider;

  private final Provider<CityRepository> cityRepositoryProvider;

  public EditTicketViewModel_Factory(Provider<TicketRepository> ticketRepositoryProvider,
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<CityRepository> cityRepositoryProvider) {
    this.ticketRepositoryProvider = ticketRepositoryProvider;
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.cityRepositoryProvider = cityRepositoryProvider;
  }

  /**
   * A new EditTicketViewModel comes back on every call, and the providers are queried afresh each
   * time. Nothing here keeps one view model across calls.
   */
  @Override
  public EditTicketViewModel get() {
    return newInstance(ticketRepositoryProvider.get(), categoryRepositoryProvider.get(), cityRepositoryProvider.get());
  }

  public static EditTicketViewModel_Factory create(
      Provider<TicketRepository> ticketRepositoryProvider,
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<CityRepository> cityRepositoryProvider) {
    return new EditTicketViewModel_Factory(ticketRepositoryProvider, categoryRepositoryProvider, cityRepositoryProvider);
  }

  /**
   * The parameters follow the constructor's order: ticket, category, city. Callers that already
   * hold repositories can build the view model here without providers.
   */
  public static EditTicketViewModel newInstance(TicketRepository ticketRepository,
      CategoryRepository categoryRepository, CityRepository cityRepository) {
    return new EditTicketViewModel(ticketRepository, categoryRepository, cityRepository);
  }
}
