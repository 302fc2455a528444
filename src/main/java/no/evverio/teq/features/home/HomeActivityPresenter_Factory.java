/*
 * Supplies HomeActivityPresenter objects to Dagger. Each get() call builds a new presenter around
 * an ApiService taken from the provider. It then passes that presenter through the members
 * injector, which fills any field-level dependencies, and returns it. The injector and provider
 * are fixed at construction and reused by every call.
 */
package no.evverio.teq.features.home;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import no.evverio.teq.networkIO.ApiService;

public final class HomeActivityPresenter_Factory<V extends HomeActivityMvpView>
    implements Factory<HomeActivityPresenter<V>> {
  private final MembersInjector<HomeActivityPresenter<V>> homeActivityPresenterMembersInjector;

  private final Provider<ApiService> apiServiceProvider;

  public HomeActivityPresenter_Factory(
      MembersInjector<HomeActivityPresenter<V>> homeActivityPresenterMembersInjector,
      Provider<ApiService> apiServiceProvider) {
    this.homeActivityPresenterMembersInjector = homeActivityPresenterMembersInjector;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public HomeActivityPresenter<V> get() {
    // Constructor injection runs first and field injection second, so injected fields are set only
    // after the ApiService constructor has finished.
    return MembersInjectors.injectMembers(
        homeActivityPresenterMembersInjector,
        new HomeActivityPresenter<V>(apiServiceProvider.get()));
  }

  /**
   * The type parameter V is chosen at the call site; the same two dependencies work for any
   * HomeActivityMvpView subtype.
   */
  public static <V extends HomeActivityMvpView> Factory<HomeActivityPresenter<V>> create(
      MembersInjector<HomeActivityPresenter<V>> homeActivityPresenterMembersInjector,
      Provider<ApiService> apiServiceProvider) {
    return new HomeActivityPresenter_Factory<V>(
        homeActivityPresenterMembersInjector, apiServiceProvider);
  }
}
