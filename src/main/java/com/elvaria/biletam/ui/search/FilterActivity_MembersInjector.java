/*
 * Fills FilterActivity's view-model factory, shared preferences and Gson fields from three
 * providers. The constructor and create only store the providers, and nothing is fetched until
 * injectMembers runs. That method asks each provider once and hands the result to the matching
 * static setter.
 */
package com.elvaria.biletam.ui.search;

import android.content.SharedPreferences;

import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FilterActivity_MembersInjector implements MembersInjector<FilterActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<SharedPreferences> sharedPrefsProvider;

  private final Provider<Gson> gsonProvider;

  public FilterActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<SharedPreferences> sharedPrefsProvider, Provider<Gson> gsonProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<FilterActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<SharedPreferences> sharedPrefsProvider, Provider<Gson> gsonProvider) {
    return new FilterActivity_MembersInjector(viewModelFactoryProvider, sharedPrefsProvider, gsonProvider);
  }

  /**
   * Fields are set in a fixed order: factory, then preferences, then Gson. Each call does a fresh
   * get(), so two injected activities may share or not share objects, depending on how each
   * provider is scoped.
   */
  @Override
  public void injectMembers(FilterActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectSharedPrefs(instance, sharedPrefsProvider.get());
    injectGson(instance, gsonProvider.get());
  }

  /**
   * The static setters write FilterActivity's fields directly from this class, so those fields
   * must not be private. Each setter can also be called alone to set one field without any
   * provider.
   */
  public static void injectViewModelFactory(FilterActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectSharedPrefs(FilterActivity instance, SharedPreferences sharedPrefs) {
    instance.sharedPrefs = sharedPrefs;
  }

  public static void injectGson(FilterActivity instance, Gson gson) {
    instance.gson = gson;
  }
}
