/*
 * Makes FeedbackListPresenter objects. get() builds one from an ApiService fetched from
 * apiServiceProvider on that call, applies the members injector to it, and returns it. The
 * injector and provider are final and set once.
 */
package no.evverio.teq.features.feedback;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import no.evverio.teq.networkIO.ApiService;

public final class FeedbackListPresenter_Factory<V extends FeedbackListMvpView>
    implements Factory<FeedbackListPresenter<V>> {
  private final MembersInjector<FeedbackListPresenter<V>> feedbackListPresenterMembersInjector;
  private final Provider<ApiService> apiServiceProvider;

  public FeedbackListPresenter_Factory(
      MembersInjector<FeedbackListPresenter<V>> feedbackListPresenterMembersInjector,
      Provider<ApiService> apiServiceProvider) {
    this.feedbackListPresenterMembersInjector = feedbackListPresenterMembersInjector;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public FeedbackListPresenter<V> get() {
    // Because the presenter is constructed first, members are injected only into a fully
    // constructed object.
    return MembersInjectors.injectMembers(
        feedbackListPresenterMembersInjector,
        new FeedbackListPresenter<V>(apiServiceProvider.get()));
  }

  /**
   * A convenience over the constructor that infers V.
   */
  public static <V extends FeedbackListMvpView> Factory<FeedbackListPresenter<V>> create(
      MembersInjector<FeedbackListPresenter<V>> feedbackListPresenterMembersInjector,
      Provider<ApiService> apiServiceProvider) {
    return new FeedbackListPresenter_Factory<V>(
        feedbackListPresenterMembersInjector, apiServiceProvider);
  }
}
