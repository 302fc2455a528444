/*
 * Injects a WeeklyOrDailyViewFragment by assigning its presenter field from a provider of
 * WeeklyOrDailyCalendarPresenter typed to the MvpView interface.
 */
package no.evverio.teq.features.calendar.weekly_or_dailyview;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WeeklyOrDailyViewFragment_MembersInjector implements MembersInjector<WeeklyOrDailyViewFragment> {
  private final Provider<WeeklyOrDailyCalendarPresenter<WeeklyOrDailyCalendarMvpView>> presenterProvider;

  public WeeklyOrDailyViewFragment_MembersInjector(
      Provider<WeeklyOrDailyCalendarPresenter<WeeklyOrDailyCalendarMvpView>> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<WeeklyOrDailyViewFragment> create(
      Provider<WeeklyOrDailyCalendarPresenter<WeeklyOrDailyCalendarMvpView>> presenterProvider) {
    return new WeeklyOrDailyViewFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(WeeklyOrDailyViewFragment instance) {
    // A null fragment is rejected before the provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // One provider call per injection; calling injectMembers again replaces the field with another
    // provider result.
    instance.presenter = presenterProvider.get();
  }
}
