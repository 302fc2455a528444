/*
 * Supplies PersonalInformationPresenter objects. Each get() constructs a new presenter around an
 * ApiService from the provider. It then applies the members injector to the presenter and returns
 * it. The injector and provider are final fields set once and reused across calls, so concurrent
 * get() calls share only those two references.
 */
package no.evverio.teq.features.settings.personalInformation;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import no.evverio.teq.networkIO.ApiService;

public final class PersonalInformationPresenter_Factory<V extends PersonalInformationMvpView>
    implements Factory<PersonalInformationPresenter<V>> {
  private final MembersInjector<PersonalInformationPresenter<V>>
      personalInformationPresenterMembersInjector;

  private final Provider<ApiService> apiServiceProvider;

  public PersonalInformationPresenter_Factory(
      MembersInjector<PersonalInformationPresenter<V>> personalInformationPresenterMembersInjector,
      Provider<ApiService> apiServiceProvider) {
    this.personalInformationPresenterMembersInjector = personalInformationPresenterMembersInjector;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public PersonalInformationPresenter<V> get() {
    // The ApiService is fetched per call, so the presenter receives whatever instance the
    // provider's scope yields. Field injection runs only after the constructor returns.
    return MembersInjectors.injectMembers(
        personalInformationPresenterMembersInjector,
        new PersonalInformationPresenter<V>(apiServiceProvider.get()));
  }

  /**
   * The generic method ties V to PersonalInformationMvpView subtypes and returns this factory
   * typed as a plain Factory.
   */
  public static <V extends PersonalInformationMvpView>
      Factory<PersonalInformationPresenter<V>> create(
          MembersInjector<PersonalInformationPresenter<V>>
              personalInformationPresenterMembersInjector,
          Provider<ApiService> apiServiceProvider) {
    return new PersonalInformationPresenter_Factory<V>(
        personalInformationPresenterMembersInjector, apiServiceProvider);
  }
}
