/*
 * Gives a NewsDetailsActivity its presenter. injectMembers checks for null, then writes the
 * presenter field with a value freshly drawn from the provider held since construction.
 */
package no.evverio.teq.features.news.details;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewsDetailsActivity_MembersInjector
    implements MembersInjector<NewsDetailsActivity> {
  private final Provider<NewsDetailsPresenter<NewsDetailsMvpView>>
      presenterProvider;

  public NewsDetailsActivity_MembersInjector(
      Provider<NewsDetailsPresenter<NewsDetailsMvpView>> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(NewsDetailsActivity instance) {
    // Failing fast on null keeps a missing activity from silently receiving nothing.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The presenter type is fixed to NewsDetailsMvpView as V, matching the provider's generic
    // type.
    instance.presenter = presenterProvider.get();
  }

  /**
   * Static entry point that only wraps the provider in a new injector.
   */
  public static MembersInjector<NewsDetailsActivity> create(
      Provider<NewsDetailsPresenter<NewsDetailsMvpView>> presenterProvider) {
    return new NewsDetailsActivity_MembersInjector(presenterProvider);
  }
}
