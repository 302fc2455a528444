/*
 * Fills the presenter field of an existing AssignmentListByMonthFragment from the stored provider,
 * asking for one value on every injectMembers call; the provider has the same type as the one used
 * by the plain list fragment's injector.
 */
package no.evverio.teq.features.assignment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AssignmentListByMonthFragment_MembersInjector
    implements MembersInjector<AssignmentListByMonthFragment> {
  private final Provider<AssignmentListPresenter<AssignmentListMvpView>> presenterProvider;

  public AssignmentListByMonthFragment_MembersInjector(
      Provider<AssignmentListPresenter<AssignmentListMvpView>> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AssignmentListByMonthFragment> create(
      Provider<AssignmentListPresenter<AssignmentListMvpView>> presenterProvider) {
    return new AssignmentListByMonthFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(AssignmentListByMonthFragment instance) {
    // A null fragment is rejected with NullPointerException before the provider is touched, so no
    // presenter is created for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
