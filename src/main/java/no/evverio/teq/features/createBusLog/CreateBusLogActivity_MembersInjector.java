/*
 * Gives a CreateBusLogActivity its presenter by storing the provider's result in the activity's
 * presenter field.
 */
package no.evverio.teq.features.createBusLog;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreateBusLogActivity_MembersInjector implements MembersInjector<CreateBusLogActivity> {
  private final Provider<CreateBusLogPresenter<CreateBusLogMvpView>> presenterProvider;

  public CreateBusLogActivity_MembersInjector(
      Provider<CreateBusLogPresenter<CreateBusLogMvpView>> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<CreateBusLogActivity> create(
      Provider<CreateBusLogPresenter<CreateBusLogMvpView>> presenterProvider) {
    return new CreateBusLogActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(CreateBusLogActivity instance) {
    // Null is refused with a NullPointerException, so the provider is never asked on null input.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Requires the field to be non-private, since it is set directly from this class.
    instance.presenter = presenterProvider.get();
  }
}
