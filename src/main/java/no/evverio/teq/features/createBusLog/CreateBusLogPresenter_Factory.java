/*
 * Makes CreateBusLogPresenter instances: each get takes an ApiService from its provider, builds
 * the presenter with it, applies the members injector and returns the injected object. The static
 * create method fixes V, the view type, for the returned factory.
 */
package no.evverio.teq.features.createBusLog;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import no.evverio.teq.networkIO.ApiService;

public final class CreateBusLogPresenter_Factory<V extends CreateBusLogMvpView> implements Factory<CreateBusLogPresenter<V>> {
  private final MembersInjector<CreateBusLogPresenter<V>> createBusLogPresenterMembersInjector;

  /**
   * Asked for an ApiService on every get call; only the provider is held here, never the service
   * itself.
   */
  private final Provider<ApiService> apiServiceProvider;

  public CreateBusLogPresenter_Factory(MembersInjector<CreateBusLogPresenter<V>> createBusLogPresenterMembersInjector, Provider<ApiService> apiServiceProvider) {
    this.createBusLogPresenterMembersInjector = createBusLogPresenterMembersInjector;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public CreateBusLogPresenter<V> get() {
    // A new presenter per call; the constructor receives the ApiService before the members
    // injector touches the object.
    return MembersInjectors.injectMembers(createBusLogPresenterMembersInjector, new CreateBusLogPresenter<V>(apiServiceProvider.get()));
  }

  public static <V extends CreateBusLogMvpView> Factory<CreateBusLogPresenter<V>> create(MembersInjector<CreateBusLogPresenter<V>> createBusLogPresenterMembersInjector, Provider<ApiService> apiServiceProvider) {
    return new CreateBusLogPresenter_Factory<V>(createBusLogPresenterMembersInjector, apiServiceProvider);
  }
}
