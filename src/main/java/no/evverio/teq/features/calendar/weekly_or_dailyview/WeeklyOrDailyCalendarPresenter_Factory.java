/*
 * Produces WeeklyOrDailyCalendarPresenter objects for Dagger by combining constructor and field
 * injection: each get obtains an ApiService, constructs the presenter with it, runs the members
 * injector on that instance and returns it. The bound on V lets one factory class serve any
 * WeeklyOrDailyCalendarMvpView subtype.
 */
package no.evverio.teq.features.calendar.weekly_or_dailyview;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import no.evverio.teq.networkIO.ApiService;

public final class WeeklyOrDailyCalendarPresenter_Factory<V extends WeeklyOrDailyCalendarMvpView> implements Factory<WeeklyOrDailyCalendarPresenter<V>> {
  private final MembersInjector<WeeklyOrDailyCalendarPresenter<V>> weeklyOrDailyCalendarPresenterMembersInjector;

  /**
   * Queried once per get call; the factory keeps no ApiService of its own.
   */
  private final Provider<ApiService> apiServiceProvider;

  public WeeklyOrDailyCalendarPresenter_Factory(MembersInjector<WeeklyOrDailyCalendarPresenter<V>> weeklyOrDailyCalendarPresenterMembersInjector, Provider<ApiService> apiServiceProvider) {
    this.weeklyOrDailyCalendarPresenterMembersInjector = weeklyOrDailyCalendarPresenterMembersInjector;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public WeeklyOrDailyCalendarPresenter<V> get() {
    // Field injection comes after construction, so the ApiService has already been handed to the
    // constructor when the members injector runs.
    return MembersInjectors.injectMembers(weeklyOrDailyCalendarPresenterMembersInjector, new WeeklyOrDailyCalendarPresenter<V>(apiServiceProvider.get()));
  }

  public static <V extends WeeklyOrDailyCalendarMvpView> Factory<WeeklyOrDailyCalendarPresenter<V>> create(MembersInjector<WeeklyOrDailyCalendarPresenter<V>> weeklyOrDailyCalendarPresenterMembersInjector, Provider<ApiService> apiServiceProvider) {
    return new WeeklyOrDailyCalendarPresenter_Factory<V>(weeklyOrDailyCalendarPresenterMembersInjector, apiServiceProvider);
  }
}
