/*
 * Produces AssignmentListPresenter instances: get obtains an ApiService from its provider,
 * constructs a new presenter with it, and then passes that object through the members injector so
 * field injection runs before the caller receives it. Both dependencies are fixed at construction,
 * and create is only a static wrapper around the constructor.
 */
package no.evverio.teq.features.assignment;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import no.evverio.teq.networkIO.ApiService;

public final class AssignmentListPresenter_Factory<V extends AssignmentListMvpView>
    implements Factory<AssignmentListPresenter<V>> {
  private final MembersInjector<AssignmentListPresenter<V>> assignmentListPresenterMembersInjector;

  private final Provider<ApiService> apiServiceProvider;

  public AssignmentListPresenter_Factory(
      MembersInjector<AssignmentListPresenter<V>> assignmentListPresenterMembersInjector,
      Provider<ApiService> apiServiceProvider) {
    this.assignmentListPresenterMembersInjector = assignmentListPresenterMembersInjector;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public AssignmentListPresenter<V> get() {
    // The order matters here: the members injector needs an existing object, so constructor
    // injection with the ApiService has to finish first.
    return MembersInjectors.injectMembers(
        assignmentListPresenterMembersInjector,
        new AssignmentListPresenter<V>(apiServiceProvider.get()));
  }

  public static <V extends AssignmentListMvpView> Factory<AssignmentListPresenter<V>> create(
      MembersInjector<AssignmentListPresenter<V>> assignmentListPresenterMembersInjector,
      Provider<ApiService> apiServiceProvider) {
    return new AssignmentListPresenter_Factory<V>(
        assignmentListPresenterMembersInjector, apiServiceProvider);
  }
}
