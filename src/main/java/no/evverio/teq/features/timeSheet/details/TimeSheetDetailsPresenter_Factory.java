/*
 * Supplies TimeSheetDetailsPresenter instances. On each get call it obtains an ApiService from its
 * provider, constructs the presenter with it, and then applies the members injector to the new
 * object before handing it back. With the no-op injector the component passes in, only the
 * constructor dependency gets set.
 */
package no.evverio.teq.features.timeSheet.details;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import no.evverio.teq.networkIO.ApiService;

public final class TimeSheetDetailsPresenter_Factory<V extends TimeSheetDetailsMvpView> implements Factory<TimeSheetDetailsPresenter<V>> {
  private final MembersInjector<TimeSheetDetailsPresenter<V>> timeSheetDetailsPresenterMembersInjector;
  private final Provider<ApiService> apiServiceProvider;

  public TimeSheetDetailsPresenter_Factory(MembersInjector<TimeSheetDetailsPresenter<V>> timeSheetDetailsPresenterMembersInjector, Provider<ApiService> apiServiceProvider) {
    this.timeSheetDetailsPresenterMembersInjector = timeSheetDetailsPresenterMembersInjector;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public TimeSheetDetailsPresenter<V> get() {
    // No instance is kept between calls; every get builds a new presenter and requests the
    // ApiService again from its provider.
    return MembersInjectors.injectMembers(timeSheetDetailsPresenterMembersInjector, new TimeSheetDetailsPresenter<V>(apiServiceProvider.get()));
  }

  /**
   * Binds V from the injector argument, for example TimeSheetDetailsMvpView in the component's
   * wiring.
   */
  public static <V extends TimeSheetDetailsMvpView> Factory<TimeSheetDetailsPresenter<V>> create(MembersInjector<TimeSheetDetailsPresenter<V>> timeSheetDetailsPresenterMembersInjector, Provider<ApiService> apiServiceProvider) {
      return new TimeSheetDetailsPresenter_Factory<V>(timeSheetDetailsPresenterMembersInjector, apiServiceProvider);
  }
}
