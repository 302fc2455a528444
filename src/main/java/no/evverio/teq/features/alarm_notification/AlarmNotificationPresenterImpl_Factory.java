/*
 * Builds AlarmNotificationPresenterImpl instances in two steps: get asks the ApiService provider
 * for a service and passes it to the presenter's constructor, then hands the new object to the
 * members injector so its injected fields are filled before it is returned. The factory keeps no
 * other state, so every get call constructs a new presenter.
 */
package no.evverio.teq.features.alarm_notification;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import no.evverio.teq.networkIO.ApiService;

public final class AlarmNotificationPresenterImpl_Factory<V extends AlarmNotificationView>
    implements Factory<AlarmNotificationPresenterImpl<V>> {
  private final MembersInjector<AlarmNotificationPresenterImpl<V>>
      alarmNotificationPresenterImplMembersInjector;

  private final Provider<ApiService> apiServiceProvider;

  public AlarmNotificationPresenterImpl_Factory(
      MembersInjector<AlarmNotificationPresenterImpl<V>>
          alarmNotificationPresenterImplMembersInjector,
      Provider<ApiService> apiServiceProvider) {
    this.alarmNotificationPresenterImplMembersInjector =
        alarmNotificationPresenterImplMembersInjector;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public AlarmNotificationPresenterImpl<V> get() {
    // Constructor injection must come first and field injection second, because the members
    // injector works on an already built object; the object it returns is what the caller
    // receives.
    return MembersInjectors.injectMembers(
        alarmNotificationPresenterImplMembersInjector,
        new AlarmNotificationPresenterImpl<V>(apiServiceProvider.get()));
  }

  public static <V extends AlarmNotificationView> Factory<AlarmNotificationPresenterImpl<V>> create(
      MembersInjector<AlarmNotificationPresenterImpl<V>>
          alarmNotificationPresenterImplMembersInjector,
      Provider<ApiService> apiServiceProvider) {
    return new AlarmNotificationPresenterImpl_Factory<V>(
        alarmNotificationPresenterImplMembersInjector, apiServiceProvider);
  }
}
