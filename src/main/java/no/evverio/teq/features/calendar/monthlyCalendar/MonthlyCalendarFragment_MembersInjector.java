/*
 * Fills a MonthlyCalendarFragment's presenter field with the object its provider returns, so the
 * fragment must go through injectMembers before it uses that field.
 */
package no.evverio.teq.features.calendar.monthlyCalendar;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MonthlyCalendarFragment_MembersInjector implements MembersInjector<MonthlyCalendarFragment> {
  private final Provider<MonthlyCalendarPresenter<MonthlyCalendarMvpView>> presenterProvider;

  public MonthlyCalendarFragment_MembersInjector(
      Provider<MonthlyCalendarPresenter<MonthlyCalendarMvpView>> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MonthlyCalendarFragment> create(
      Provider<MonthlyCalendarPresenter<MonthlyCalendarMvpView>> presenterProvider) {
    return new MonthlyCalendarFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(MonthlyCalendarFragment instance) {
    // Rejects a null fragment with a NullPointerException ahead of any provider call.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Whatever the provider yields is stored, replacing any earlier value of the field.
    instance.presenter = presenterProvider.get();
  }
}
