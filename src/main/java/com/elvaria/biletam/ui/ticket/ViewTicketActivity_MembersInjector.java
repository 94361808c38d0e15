/*
 * Supplies ViewTicketActivity with shared preferences and an InjectingSavedStateViewModelFactory
 * stored as abstractFactory. Unlike the FilterActivity, EditSubscriptionActivity and
 * EditTicketActivity injectors, it sets no ViewModelProvider.Factory. injectMembers fetches the
 * preferences first, then the saved-state factory, and writes each one through its static setter.
 */
package com.elvaria.biletam.ui.ticket;

import android.content.SharedPreferences;

import com.elvaria.biletam.utils.InjectingSavedStateViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ViewTicketActivity_MembersInjector implements MembersInjector<ViewTicketActivity> {
  private final Provider<SharedPreferences> sharedPrefsProvider;

  private final Provider<InjectingSavedStateViewModelFactory> abstractFactoryProvider;

  public ViewTicketActivity_MembersInjector(Provider<SharedPreferences> sharedPrefsProvider,
      Provider<InjectingSavedStateViewModelFactory> abstractFactoryProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.abstractFactoryProvider = abstractFactoryProvider;
  }

  public static MembersInjector<ViewTicketActivity> create(
      Provider<SharedPreferences> sharedPrefsProvider,
      Provider<InjectingSavedStateViewModelFactory> abstractFactoryProvider) {
    return new ViewTicketActivity_MembersInjector(sharedPrefsProvider, abstractFactoryProvider);
  }

  @Override
  public void injectMembers(ViewTicketActivity instance) {
    injectSharedPrefs(instance, sharedPrefsProvider.get());
    injectAbstractFactory(instance, abstractFactoryProvider.get());
  }

  public static void injectSharedPrefs(ViewTicketActivity instance, SharedPreferences sharedPrefs) {
    instance.sharedPrefs = sharedPrefs;
  }

  /**
   * The abstractFactory field is written directly, so it must stay non-private. The stored
   * provider is asked anew on every injectMembers call.
   */
  public static void injectAbstractFactory(ViewTicketActivity instance,
      InjectingSavedStateViewModelFactory abstractFactory) {
    instance.abstractFactory = abstractFactory;
  }
}
