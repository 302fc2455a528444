/*
 * Produces LoginPresenter objects for Dagger. get() constructs a new presenter with an ApiService
 * from the provider, then applies the members injector to it and returns the same object. Both
 * dependencies are stored once and shared by all calls.
 */
package no.evverio.teq.features.login;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import no.evverio.teq.networkIO.ApiService;

public final class LoginPresenter_Factory<V extends LoginMvpView>
    implements Factory<LoginPresenter<V>> {
  private final MembersInjector<LoginPresenter<V>> loginPresenterMembersInjector;

  private final Provider<ApiService> apiServiceProvider;

  public LoginPresenter_Factory(
      MembersInjector<LoginPresenter<V>> loginPresenterMembersInjector,
      Provider<ApiService> apiServiceProvider) {
    this.loginPresenterMembersInjector = loginPresenterMembersInjector;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public LoginPresenter<V> get() {
    // The ApiService is requested on every get(), so each presenter gets whatever instance the
    // provider hands out at that moment.
    return MembersInjectors.injectMembers(
        loginPresenterMembersInjector, new LoginPresenter<V>(apiServiceProvider.get()));
  }

  /**
   * The static factory only forwards its arguments to the constructor, binding V to a LoginMvpView
   * subtype.
   */
  public static <V extends LoginMvpView> Factory<LoginPresenter<V>> create(
      MembersInjector<LoginPresenter<V>> loginPresenterMembersInjector,
      Provider<ApiService> apiServiceProvider) {
    return new LoginPresenter_Factory<V>(loginPresenterMembersInjector, apiServiceProvider);
  }
}
