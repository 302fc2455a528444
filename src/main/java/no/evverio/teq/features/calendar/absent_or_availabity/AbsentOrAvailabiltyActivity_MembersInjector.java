/*
 * Fills the presenter field of an AbsentOrAvailabiltyActivity from a Dagger provider, so the
 * activity gets its presenter through field injection rather than through its constructor.
 */
package no.evverio.teq.features.calendar.absent_or_availabity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AbsentOrAvailabiltyActivity_MembersInjector implements MembersInjector<AbsentOrAvailabiltyActivity> {
  /**
   * Supplies the presenter; whatever its get call returns is stored as is, with no caching in this
   * class.
   */
  private final Provider<AbsentOrAvailabiltyPresenter<AbsentOrAvailabilityMvpView>> presenterProvider;

  public AbsentOrAvailabiltyActivity_MembersInjector(
      Provider<AbsentOrAvailabiltyPresenter<AbsentOrAvailabilityMvpView>> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AbsentOrAvailabiltyActivity> create(
      Provider<AbsentOrAvailabiltyPresenter<AbsentOrAvailabilityMvpView>> presenterProvider) {
    return new AbsentOrAvailabiltyActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(AbsentOrAvailabiltyActivity instance) {
    // A null activity fails fast with a NullPointerException before the provider is asked for
    // anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
