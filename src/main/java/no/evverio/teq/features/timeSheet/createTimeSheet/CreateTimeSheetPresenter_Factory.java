/*
 * Builds CreateTimeSheetPresenter objects. Each get call asks the ApiService provider for a
 * service, passes it to the presenter constructor, then runs the given members injector over the
 * new object before returning it. The component supplies a no-op injector, so the constructor
 * argument is the only thing wired.
 */
package no.evverio.teq.features.timeSheet.createTimeSheet;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import no.evverio.teq.networkIO.ApiService;

public final class CreateTimeSheetPresenter_Factory<V extends CreateTimeSheetMvpView> implements Factory<CreateTimeSheetPresenter<V>> {
  private final MembersInjector<CreateTimeSheetPresenter<V>> createTimeSheetPresenterMembersInjector;
  private final Provider<ApiService> apiServiceProvider;

  public CreateTimeSheetPresenter_Factory(MembersInjector<CreateTimeSheetPresenter<V>> createTimeSheetPresenterMembersInjector, Provider<ApiService> apiServiceProvider) {
    this.createTimeSheetPresenterMembersInjector = createTimeSheetPresenterMembersInjector;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public CreateTimeSheetPresenter<V> get() {
    // Nothing is cached, so every call returns a fresh presenter; whether the ApiService is also
    // new depends on that provider.
    return MembersInjectors.injectMembers(createTimeSheetPresenterMembersInjector, new CreateTimeSheetPresenter<V>(apiServiceProvider.get()));
  }

  /**
   * V is inferred from the injector argument, e.g. CreateTimeSheetMvpView when the component
   * passes its typed noOp injector.
   */
  public static <V extends CreateTimeSheetMvpView> Factory<CreateTimeSheetPresenter<V>> create(MembersInjector<CreateTimeSheetPresenter<V>> createTimeSheetPresenterMembersInjector, Provider<ApiService> apiServiceProvider) {
      return new CreateTimeSheetPresenter_Factory<V>(createTimeSheetPresenterMembersInjector, apiServiceProvider);
  }
}
