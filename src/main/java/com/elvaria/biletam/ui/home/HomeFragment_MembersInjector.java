/*
 * Fills two fields of a HomeFragment, sharedPrefs and viewModelFactory, from separately held
 * providers; create builds the injector, and injectMembers resolves both providers and writes each
 * field through its own static method.
 */
package com.elvaria.biletam.ui.home;

import android.content.SharedPreferences;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeFragment_MembersInjector implements MembersInjector<HomeFragment> {
  private final Provider<SharedPreferences> sharedPrefsProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public HomeFragment_MembersInjector(Provider<SharedPreferences> sharedPrefsProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<HomeFragment> create(
      Provider<SharedPreferences> sharedPrefsProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new HomeFragment_MembersInjector(sharedPrefsProvider, viewModelFactoryProvider);
  }

  /**
   * SharedPreferences are injected before the view model factory, and each provider is queried
   * once per call.
   */
  @Override
  public void injectMembers(HomeFragment instance) {
    injectSharedPrefs(instance, sharedPrefsProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * The static setters can be called alone, for example to give a fragment other SharedPreferences
   * without building the whole graph.
   */
  public static void injectSharedPrefs(HomeFragment instance, SharedPreferences sharedPrefs) {
    instance.sharedPrefs = sharedPrefs;
  }

  public static void injectViewModelFactory(HomeFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
