/*
 * Creates a TicketRepository from the Webservice and TicketDao providers. Both are fetched on each
 * get and passed to newInstance, so every call yields a new repository.
 */
package com.elvaria.biletam.data;

import com.elvaria.biletam.api.Webservice;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TicketRepository_Factory implements Factory<TicketRepository> {
  private final Provider<Webservice> webserviceProvider;

  private final Provider<TicketDao> daoProvider;

  public TicketRepository_Factory(Provider<Webservice> webserviceProvider,
      Provider<TicketDao> daoProvider) {
    this.webserviceProvider = webserviceProvider;
    this.daoProvider = daoProvider;
  }

  @Override
  public TicketRepository get() {
    return newInstance(webserviceProvider.get(), daoProvider.get());
  }

  public static TicketRepository_Factory create(Provider<Webservice> webserviceProvider,
      Provider<TicketDao> daoProvider) {
    return new TicketRepository_Factory(webserviceProvider, daoProvider);
  }

  /**
   * Arguments go to the constructor in the order webservice, then dao.
   */
  public static TicketRepository newInstance(Webservice webservice, TicketDao dao) {
    return new TicketRepository(webservice, dao);
  }
}
