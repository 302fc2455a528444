/*
 * Produces TimeSheetPresenter objects for Dagger. get() constructs a presenter with an ApiService
 * taken from the provider. It then lets the members injector fill the presenter's injected fields
 * and returns the same object. The two dependencies are final and shared by all requests, while
 * each get() builds a new presenter.
 */
package no.evverio.teq.features.timeSheet;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import no.evverio.teq.networkIO.ApiService;

public final class TimeSheetPresenter_Factory<V extends TimeSheetMvpView>
    implements Factory<TimeSheetPresenter<V>> {
  private final MembersInjector<TimeSheetPresenter<V>>
      timeSheetPresenterMembersInjector;

  private final Provider<ApiService> apiServiceProvider;

  public TimeSheetPresenter_Factory(
      MembersInjector<TimeSheetPresenter<V>> timeSheetPresenterMembersInjector,
      Provider<ApiService> apiServiceProvider) {
    this.timeSheetPresenterMembersInjector = timeSheetPresenterMembersInjector;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public TimeSheetPresenter<V> get() {
    // Field injection runs on the already constructed presenter, so the ApiService is in place
    // before any injected field is set.
    return MembersInjectors.injectMembers(
        timeSheetPresenterMembersInjector,
        new TimeSheetPresenter<V>(apiServiceProvider.get()));
  }

  /**
   * Binds V to a TimeSheetMvpView subtype and returns a factory built from the given dependencies.
   */
  public static <V extends TimeSheetMvpView> Factory<TimeSheetPresenter<V>> create(
      MembersInjector<TimeSheetPresenter<V>> timeSheetPresenterMembersInjector,
      Provider<ApiService> apiServiceProvider) {
    return new TimeSheetPresenter_Factory<V>(
        timeSheetPresenterMembersInjector, apiServiceProvider);
  }
}
