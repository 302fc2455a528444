/*
 * Gives a FilteredHandbookListActivity its presenter. After a null check, injectMembers stores
 * presenterProvider.get() in the activity's presenter field. One injector can serve many
 * activities, and each gets whatever the provider yields at that moment.
 */
package no.evverio.teq.features.handBook;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FilteredHandbookListActivity_MembersInjector
    implements MembersInjector<FilteredHandbookListActivity> {
  /**
   * Typed to FilteredHandbookListMvpView, so the activity field receives exactly this presenter
   * type.
   */
  private final Provider<FilteredHandbookListPresenter<FilteredHandbookListMvpView>>
      presenterProvider;

  public FilteredHandbookListActivity_MembersInjector(
      Provider<FilteredHandbookListPresenter<FilteredHandbookListMvpView>> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<FilteredHandbookListActivity> create(
      Provider<FilteredHandbookListPresenter<FilteredHandbookListMvpView>> presenterProvider) {
    return new FilteredHandbookListActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(FilteredHandbookListActivity instance) {
    // Null input stops with a NullPointerException instead of failing at the assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
