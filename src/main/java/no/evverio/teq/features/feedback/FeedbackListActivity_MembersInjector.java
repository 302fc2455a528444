/*
 * Assigns a FeedbackListActivity's presenter from presenterProvider whenever injectMembers is
 * called. The activity thereby obtains its FeedbackListPresenter from the dependency graph instead
 * of creating one.
 */
package no.evverio.teq.features.feedback;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FeedbackListActivity_MembersInjector
    implements MembersInjector<FeedbackListActivity> {
  /**
   * Each injection calls get() on this provider exactly once.
   */
  private final Provider<FeedbackListPresenter<FeedbackListMvpView>> presenterProvider;

  public FeedbackListActivity_MembersInjector(
      Provider<FeedbackListPresenter<FeedbackListMvpView>> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<FeedbackListActivity> create(
      Provider<FeedbackListPresenter<FeedbackListMvpView>> presenterProvider) {
    return new FeedbackListActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(FeedbackListActivity instance) {
    // A null activity throws a NullPointerException before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
