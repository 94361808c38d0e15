/*
 * Supplies the Webservice by pulling an AuthInterceptor and a Gson from their providers and
 * passing both to NetworkModule.provideWebservice. The two are fetched in that order on each get,
 * and nothing is kept between calls.
 */
package com.elvaria.biletam.dagger;

import com.google.gson.Gson;
import com.elvaria.biletam.api.AuthInterceptor;
import com.elvaria.biletam.api.Webservice;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetworkModule_ProvideWebserviceFactory implements Factory<Webservice> {
  private final NetworkModule module;

  private final Provider<AuthInterceptor> authInterceptorProvider;

  private final Provider<Gson> gsonProvider;

  public NetworkModule_ProvideWebserviceFactory(NetworkModule module,
      Provider<AuthInterceptor> authInterceptorProvider, Provider<Gson> gsonProvider) {
    this.module = module;
    this.authInterceptorProvider = authInterceptorProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Webservice get() {
    return provideWebservice(module, authInterceptorProvider.get(), gsonProvider.get());
  }

  public static NetworkModule_ProvideWebserviceFactory create(NetworkModule module,
      Provider<AuthInterceptor> authInterceptorProvider, Provider<Gson> gsonProvider) {
    return new NetworkModule_ProvideWebserviceFactory(module, authInterceptorProvider, gsonProvider);
  }

  // A caller that already holds the interceptor and the Gson can call this directly; a null result
  // from the module throws a NullPointerException with this message.
  public static Webservice provideWebservice(NetworkModule instance,
      AuthInterceptor authInterceptor, Gson gson) {
    return Preconditions.checkNotNull(instance.provideWebservice(authInterceptor, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
