/*
 * Builds AuthViewModel instances for the injection graph: get pulls one SubscriptionRepository and
 * one TicketRepository from their providers and passes them to newInstance, which calls the
 * constructor.
 */
package com.elvaria.biletam.ui.auth;

import com.elvaria.biletam.data.SubscriptionRepository;
import com.elvaria.biletam.data.TicketRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<SubscriptionRepository> subscriptionRepositoryProvider;

  private final Provider<TicketRepository> ticketRepositoryProvider;

  public AuthViewModel_Factory(Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<TicketRepository> ticketRepositoryProvider) {
    this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
    this.ticketRepositoryProvider = ticketRepositoryProvider;
  }

  /**
   * The subscription provider is queried before the ticket provider, and each call to get makes a
   * new view model, so any reuse must come from the caller.
   */
  @Override
  public AuthViewModel get() {
    return newInstance(subscriptionRepositoryProvider.get(), ticketRepositoryProvider.get());
  }

  public static AuthViewModel_Factory create(
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<TicketRepository> ticketRepositoryProvider) {
    return new AuthViewModel_Factory(subscriptionRepositoryProvider, ticketRepositoryProvider);
  }

  /**
   * Static so code that already holds both repositories can build the view model without
   * providers.
   */
  public static AuthViewModel newInstance(SubscriptionRepository subscriptionRepository,
      TicketRepository ticketRepository) {
    return new AuthViewModel(subscriptionRepository, ticketRepository);
  }
}
