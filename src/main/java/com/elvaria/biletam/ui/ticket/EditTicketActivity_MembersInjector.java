/*
 * Sets EditTicketActivity's view-model factory and shared preferences fields. Two providers are
 * stored at construction. Each injectMembers call takes one value from each provider and writes it
 * through the static setters, factory before preferences.
 */
package com.elvaria.biletam.ui.ticket;

import android.content.SharedPreferences;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditTicketActivity_MembersInjector implements MembersInjector<EditTicketActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<SharedPreferences> sharedPrefsProvider;

  public EditTicketActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<SharedPreferences> sharedPrefsProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  public static MembersInjector<EditTicketActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<SharedPreferences> sharedPrefsProvider) {
    return new EditTicketActivity_MembersInjector(viewModelFactoryProvider, sharedPrefsProvider);
  }

  @Override
  public void injectMembers(EditTicketActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectSharedPrefs(instance, sharedPrefsProvider.get());
  }

  /**
   * The fields are assigned directly from this class, so viewModelFactory and sharedPrefs in
   * EditTicketActivity must not be private. These setters let one field be set without going
   * through a provider.
   */
  public static void injectViewModelFactory(EditTicketActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectSharedPrefs(EditTicketActivity instance,
      SharedPreferences sharedPrefs) {
    instance.sharedPrefs = sharedPrefs;
  }
}
