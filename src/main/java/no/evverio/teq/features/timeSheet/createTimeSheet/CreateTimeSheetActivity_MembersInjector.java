/*
 * Sets the presenter field of a CreateTimeSheetActivity from a Provider held since construction.
 * The component builds one of these through create and calls injectMembers once for each activity
 * passed to its matching inject overload.
 */
package no.evverio.teq.features.timeSheet.createTimeSheet;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreateTimeSheetActivity_MembersInjector implements MembersInjector<CreateTimeSheetActivity> {
  private final Provider<CreateTimeSheetPresenter<CreateTimeSheetMvpView>> presenterProvider;

  public CreateTimeSheetActivity_MembersInjector(Provider<CreateTimeSheetPresenter<CreateTimeSheetMvpView>> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<CreateTimeSheetActivity> create(Provider<CreateTimeSheetPresenter<CreateTimeSheetMvpView>> presenterProvider) {
      return new CreateTimeSheetActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(CreateTimeSheetActivity instance) {
    // A null activity fails here with a clear message, before the provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked again on every call; with the factory below behind it, each activity
    // gets its own new presenter.
    instance.presenter = presenterProvider.get();
  }
}
