/*
 * Produces AddDeviationPresenter objects. get() fetches an ApiService, hands it to the presenter
 * constructor, and then passes the new presenter to the members injector, which fills any
 * remaining injected members. The injector and the provider are fixed at construction and reused
 * across calls.
 */
package no.evverio.teq.features.deviation.addDeviation;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import no.evverio.teq.networkIO.ApiService;

public final class AddDeviationPresenter_Factory<V extends AddDeviationMvpView>
    implements Factory<AddDeviationPresenter<V>> {
  private final MembersInjector<AddDeviationPresenter<V>> addDeviationPresenterMembersInjector;
  private final Provider<ApiService> apiServiceProvider;

  public AddDeviationPresenter_Factory(
      MembersInjector<AddDeviationPresenter<V>> addDeviationPresenterMembersInjector,
      Provider<ApiService> apiServiceProvider) {
    this.addDeviationPresenterMembersInjector = addDeviationPresenterMembersInjector;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public AddDeviationPresenter<V> get() {
    // The order matters: the constructor argument must exist before the instance does, and member
    // injection needs the finished instance. The helper returns that same instance.
    return MembersInjectors.injectMembers(
        addDeviationPresenterMembersInjector,
        new AddDeviationPresenter<V>(apiServiceProvider.get()));
  }

  /**
   * Does the same as the constructor but is generic, so callers need not name V.
   */
  public static <V extends AddDeviationMvpView> Factory<AddDeviationPresenter<V>> create(
      MembersInjector<AddDeviationPresenter<V>> addDeviationPresenterMembersInjector,
      Provider<ApiService> apiServiceProvider) {
    return new AddDeviationPresenter_Factory<V>(
        addDeviationPresenterMembersInjector, apiServiceProvider);
  }
}
