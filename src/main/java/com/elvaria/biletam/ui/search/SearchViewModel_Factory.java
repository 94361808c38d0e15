/*
 * Creates SearchViewModel from a ticket repository, shared preferences and a Gson instance. The
 * constructor and create only keep the three providers. get() resolves them in that order and
 * delegates to newInstance, returning a new view model on each call.
 */
package com.elvaria.biletam.ui.search;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.elvaria.biletam.data.TicketRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final Provider<TicketRepository> repositoryProvider;

  private final Provider<SharedPreferences> sharedPrefsProvider;

  private final Provider<Gson> gsonProvider;

  public SearchViewModel_Factory(Provider<TicketRepository> repositoryProvider,
      Provider<SharedPreferences> sharedPrefsProvider, Provider<Gson> gsonProvider) {
    this.repositoryProvider = repositoryProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.gsonProvider = gsonProvider;
  }

  /**
   * Nothing is cached here, so repeated calls give separate SearchViewModel objects, even when the
   * providers hand back the same repository, preferences or Gson.
   */
  @Override
  public SearchViewModel get() {
    return newInstance(repositoryProvider.get(), sharedPrefsProvider.get(), gsonProvider.get());
  }

  public static SearchViewModel_Factory create(Provider<TicketRepository> repositoryProvider,
      Provider<SharedPreferences> sharedPrefsProvider, Provider<Gson> gsonProvider) {
    return new SearchViewModel_Factory(repositoryProvider, sharedPrefsProvider, gsonProvider);
  }

  public static SearchViewModel newInstance(TicketRepository repository,
      SharedPreferences sharedPrefs, Gson gson) {
    return new SearchViewModel(repository, sharedPrefs, gson);
  }
}
