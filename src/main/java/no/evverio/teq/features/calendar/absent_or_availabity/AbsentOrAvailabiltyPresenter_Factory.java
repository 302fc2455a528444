/*
 * Builds AbsentOrAvailabiltyPresenter instances for Dagger: each get call takes an ApiService from
 * its provider, passes it to the presenter constructor, then runs the members injector on the new
 * object before returning it. The type parameter V lets callers fix the view type the presenter
 * works with.
 */
package no.evverio.teq.features.calendar.absent_or_availabity;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import no.evverio.teq.networkIO.ApiService;

public final class AbsentOrAvailabiltyPresenter_Factory<V extends AbsentOrAvailabilityMvpView> implements Factory<AbsentOrAvailabiltyPresenter<V>> {
  private final MembersInjector<AbsentOrAvailabiltyPresenter<V>> absentOrAvailabiltyPresenterMembersInjector;

  private final Provider<ApiService> apiServiceProvider;

  public AbsentOrAvailabiltyPresenter_Factory(MembersInjector<AbsentOrAvailabiltyPresenter<V>> absentOrAvailabiltyPresenterMembersInjector, Provider<ApiService> apiServiceProvider) {
    this.absentOrAvailabiltyPresenterMembersInjector = absentOrAvailabiltyPresenterMembersInjector;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public AbsentOrAvailabiltyPresenter<V> get() {
    // The ApiService is fetched first, so the constructor dependency is in place before any field
    // injection runs; a new presenter is built on every call.
    return MembersInjectors.injectMembers(absentOrAvailabiltyPresenterMembersInjector, new AbsentOrAvailabiltyPresenter<V>(apiServiceProvider.get()));
  }

  public static <V extends AbsentOrAvailabilityMvpView> Factory<AbsentOrAvailabiltyPresenter<V>> create(MembersInjector<AbsentOrAvailabiltyPresenter<V>> absentOrAvailabiltyPresenterMembersInjector, Provider<ApiService> apiServiceProvider) {
    return new AbsentOrAvailabiltyPresenter_Factory<V>(absentOrAvailabiltyPresenterMembersInjector, apiServiceProvider);
  }
}
