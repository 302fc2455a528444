/*
 * Sets the presenter field of a CalenderAssignListActivity from a provider of
 * AssignmentListPresenter, a presenter type from the assignment feature package, so this calendar
 * screen is wired to that presenter type.
 */
package no.evverio.teq.features.calendar.assignList;

import dagger.MembersInjector;

import javax.inject.Provider;

import no.evverio.teq.features.assignment.AssignmentListMvpView;
import no.evverio.teq.features.assignment.AssignmentListPresenter;

public final class CalenderAssignListActivity_MembersInjector implements MembersInjector<CalenderAssignListActivity> {
  private final Provider<AssignmentListPresenter<AssignmentListMvpView>> presenterProvider;

  public CalenderAssignListActivity_MembersInjector(
      Provider<AssignmentListPresenter<AssignmentListMvpView>> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<CalenderAssignListActivity> create(
      Provider<AssignmentListPresenter<AssignmentListMvpView>> presenterProvider) {
    return new CalenderAssignListActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(CalenderAssignListActivity instance) {
    // Null input throws before the provider is touched, so no presenter is requested for a missing
    // activity.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Direct assignment needs the presenter field to be visible from this package.
    instance.presenter = presenterProvider.get();
  }
}
