/*
 * Sets EditSubscriptionActivity's view-model factory and shared preferences fields. The injector
 * stores two providers when it is built. On each injectMembers call it pulls one value from each
 * provider and assigns it through the static setters, factory first.
 */
package com.elvaria.biletam.ui.subscription;

import android.content.SharedPreferences;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditSubscriptionActivity_MembersInjector implements MembersInjector<EditSubscriptionActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<SharedPreferences> sharedPrefsProvider;

  public EditSubscriptionActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<SharedPreferences> sharedPrefsProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  public static MembersInjector<EditSubscriptionActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<SharedPreferences> sharedPrefsProvider) {
    return new EditSubscriptionActivity_MembersInjector(viewModelFactoryProvider, sharedPrefsProvider);
  }

  @Override
  public void injectMembers(EditSubscriptionActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectSharedPrefs(instance, sharedPrefsProvider.get());
  }

  /**
   * These setters write viewModelFactory and sharedPrefs directly, so both fields in
   * EditSubscriptionActivity must stay non-private and within this package. Renaming either field
   * means changing these setters as well.
   */
  public static void injectViewModelFactory(EditSubscriptionActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectSharedPrefs(EditSubscriptionActivity instance,
      SharedPreferences sharedPrefs) {
    instance.sharedPrefs = sharedPrefs;
  }
}
