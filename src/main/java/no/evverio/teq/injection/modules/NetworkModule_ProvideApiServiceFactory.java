/*
 * ApiService factory bound to one NetworkModule for its lifetime. create() and the constructor
 * build the same object.
 */
package no.evverio.teq.injection.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import no.evverio.teq.networkIO.ApiService;

/**
 * Asks the module for a new ApiService on every get().
 */
public final class NetworkModule_ProvideApiServiceFactory implements Factory<ApiService> {
  private final NetworkModule module;

  public NetworkModule_ProvideApiServiceFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public ApiService get() {
    // A null from provideApiService throws NullPointerException with the message below. Nothing is
    // cached, so any call that gets null fails.
    return Preconditions.checkNotNull(
        module.provideApiService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ApiService> create(NetworkModule module) {
    return new NetworkModule_ProvideApiServiceFactory(module);
  }
}
