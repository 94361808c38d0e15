/*
 * Builds AuthInterceptor objects for Dagger from a Gson provider. get() fetches the Gson instance
 * at call time and hands it to newInstance, which calls the constructor, so each call returns a
 * new interceptor.
 */
package com.elvaria.biletam.api;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthInterceptor_Factory implements Factory<AuthInterceptor> {
  private final Provider<Gson> gsonProvider;

  public AuthInterceptor_Factory(Provider<Gson> gsonProvider) {
    this.gsonProvider = gsonProvider;
  }

  @Override
  public AuthInterceptor get() {
    return newInstance(gsonProvider.get());
  }

  public static AuthInterceptor_Factory create(Provider<Gson> gsonProvider) {
    return new AuthInterceptor_Factory(gsonProvider);
  }

  public static AuthInterceptor newInstance(Gson gson) {
    return new AuthInterceptor(gson);
  }
}
