/*
 * Sets the presenter field of an existing AlarmActivity to whatever the stored provider returns,
 * asking the provider once per injectMembers call; create only wraps the constructor.
 */
package no.evverio.teq.features.alarm_notification;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AlarmActivity_MembersInjector implements MembersInjector<AlarmActivity> {
  private final Provider<AlarmNotificationPresenterImpl<AlarmNotificationView>> presenterProvider;

  public AlarmActivity_MembersInjector(
      Provider<AlarmNotificationPresenterImpl<AlarmNotificationView>> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AlarmActivity> create(
      Provider<AlarmNotificationPresenterImpl<AlarmNotificationView>> presenterProvider) {
    return new AlarmActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(AlarmActivity instance) {
    // A null target fails fast with NullPointerException before the provider is touched, so no
    // presenter is requested for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
