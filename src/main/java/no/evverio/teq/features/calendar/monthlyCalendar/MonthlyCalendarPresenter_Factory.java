/*
 * Creates MonthlyCalendarPresenter objects: get pulls an ApiService from its provider, hands it to
 * the presenter constructor, then applies the members injector to the new instance and returns it.
 * create is the static entry point that fixes the view type V.
 */
package no.evverio.teq.features.calendar.monthlyCalendar;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import no.evverio.teq.networkIO.ApiService;

public final class MonthlyCalendarPresenter_Factory<V extends MonthlyCalendarMvpView> implements Factory<MonthlyCalendarPresenter<V>> {
  /**
   * Run on each new presenter after construction, for whatever fields it injects.
   */
  private final MembersInjector<MonthlyCalendarPresenter<V>> monthlyCalendarPresenterMembersInjector;

  private final Provider<ApiService> apiServiceProvider;

  public MonthlyCalendarPresenter_Factory(MembersInjector<MonthlyCalendarPresenter<V>> monthlyCalendarPresenterMembersInjector, Provider<ApiService> apiServiceProvider) {
    this.monthlyCalendarPresenterMembersInjector = monthlyCalendarPresenterMembersInjector;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public MonthlyCalendarPresenter<V> get() {
    // Order matters here: the constructor argument is resolved before field injection, and each
    // call yields a distinct presenter.
    return MembersInjectors.injectMembers(monthlyCalendarPresenterMembersInjector, new MonthlyCalendarPresenter<V>(apiServiceProvider.get()));
  }

  public static <V extends MonthlyCalendarMvpView> Factory<MonthlyCalendarPresenter<V>> create(MembersInjector<MonthlyCalendarPresenter<V>> monthlyCalendarPresenterMembersInjector, Provider<ApiService> apiServiceProvider) {
    return new MonthlyCalendarPresenter_Factory<V>(monthlyCalendarPresenterMembersInjector, apiServiceProvider);
  }
}
