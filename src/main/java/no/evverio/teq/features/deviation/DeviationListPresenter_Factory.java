/*
 * Builds DeviationListPresenter instances for the dependency graph. Each get() asks
 * apiServiceProvider for an ApiService, passes it to the presenter's constructor, and then runs
 * the members injector over the new object before returning it. Both collaborators are set once,
 * so one factory serves many requests.
 */
package no.evverio.teq.features.deviation;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import no.evverio.teq.networkIO.ApiService;

public final class DeviationListPresenter_Factory<V extends DeviationListMvpView>
    implements Factory<DeviationListPresenter<V>> {
  /**
   * Applies field or method injection to a presenter whose constructor has already run.
   */
  private final MembersInjector<DeviationListPresenter<V>> deviationListPresenterMembersInjector;
  private final Provider<ApiService> apiServiceProvider;

  public DeviationListPresenter_Factory(
      MembersInjector<DeviationListPresenter<V>> deviationListPresenterMembersInjector,
      Provider<ApiService> apiServiceProvider) {
    this.deviationListPresenterMembersInjector = deviationListPresenterMembersInjector;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public DeviationListPresenter<V> get() {
    // Construction comes first and member injection second. MembersInjectors.injectMembers returns
    // the instance it was given, so the caller gets the same, fully injected presenter.
    return MembersInjectors.injectMembers(
        deviationListPresenterMembersInjector,
        new DeviationListPresenter<V>(apiServiceProvider.get()));
  }

  /**
   * A static form of the constructor that lets V be inferred at the call site.
   */
  public static <V extends DeviationListMvpView> Factory<DeviationListPresenter<V>> create(
      MembersInjector<DeviationListPresenter<V>> deviationListPresenterMembersInjector,
      Provider<ApiService> apiServiceProvider) {
    return new DeviationListPresenter_Factory<V>(
        deviationListPresenterMembersInjector, apiServiceProvider);
  }
}
