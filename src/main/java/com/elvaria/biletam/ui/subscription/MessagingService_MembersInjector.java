/*
 * Gives MessagingService its subscription repository. injectMembers fetches one repository from
 * the stored provider and writes it into the service's package-visible repository field through
 * injectRepository. injectRepository can also be called alone.
 */
package com.elvaria.biletam.ui.subscription;

import com.elvaria.biletam.data.SubscriptionRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MessagingService_MembersInjector implements MembersInjector<MessagingService> {
  private final Provider<SubscriptionRepository> repositoryProvider;

  public MessagingService_MembersInjector(Provider<SubscriptionRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<MessagingService> create(
      Provider<SubscriptionRepository> repositoryProvider) {
    return new MessagingService_MembersInjector(repositoryProvider);
  }

  /**
   * Each call does a new get(), so every injected service receives whatever the provider supplies
   * at that moment.
   */
  @Override
  public void injectMembers(MessagingService instance) {
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(MessagingService instance,
      SubscriptionRepository repository) {
    instance.repository = repository;
  }
}
