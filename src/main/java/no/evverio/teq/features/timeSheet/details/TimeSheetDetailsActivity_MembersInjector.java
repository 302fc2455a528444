/*
 * Sets the presenter field of a TimeSheetDetailsActivity from a Provider held since construction.
 * The component creates this injector once and calls injectMembers for each activity handed to its
 * matching inject overload.
 */
package no.evverio.teq.features.timeSheet.details;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TimeSheetDetailsActivity_MembersInjector implements MembersInjector<TimeSheetDetailsActivity> {
  private final Provider<TimeSheetDetailsPresenter<TimeSheetDetailsMvpView>> presenterProvider;

  public TimeSheetDetailsActivity_MembersInjector(Provider<TimeSheetDetailsPresenter<TimeSheetDetailsMvpView>> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<TimeSheetDetailsActivity> create(Provider<TimeSheetDetailsPresenter<TimeSheetDetailsMvpView>> presenterProvider) {
      return new TimeSheetDetailsActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(TimeSheetDetailsActivity instance) {
    // A null activity is rejected here, before any presenter is requested or built.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call reads the provider again, so two activities injected this way each hold their own
    // presenter.
    instance.presenter = presenterProvider.get();
  }
}
