/*
 * Sets the presenter field of an existing AssignmentListFragment to the value the stored provider
 * returns, once per injectMembers call; create is a static shortcut for the constructor.
 */
package no.evverio.teq.features.assignment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AssignmentListFragment_MembersInjector
    implements MembersInjector<AssignmentListFragment> {
  private final Provider<AssignmentListPresenter<AssignmentListMvpView>> presenterProvider;

  public AssignmentListFragment_MembersInjector(
      Provider<AssignmentListPresenter<AssignmentListMvpView>> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AssignmentListFragment> create(
      Provider<AssignmentListPresenter<AssignmentListMvpView>> presenterProvider) {
    return new AssignmentListFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(AssignmentListFragment instance) {
    // Null input throws NullPointerException up front, so the provider is never asked for a
    // presenter that could not be stored.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
