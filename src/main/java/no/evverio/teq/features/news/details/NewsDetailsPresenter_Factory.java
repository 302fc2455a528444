/*
 * Builds NewsDetailsPresenter objects for Dagger. get() creates one with the ApiService that the
 * provider currently returns. It passes the new presenter through the members injector so any
 * field dependencies are filled, then returns it. Every call produces a separate presenter, while
 * the two dependency holders are shared.
 */
package no.evverio.teq.features.news.details;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import no.evverio.teq.networkIO.ApiService;

public final class NewsDetailsPresenter_Factory<V extends NewsDetailsMvpView>
    implements Factory<NewsDetailsPresenter<V>> {
  private final MembersInjector<NewsDetailsPresenter<V>>
      newsDetailsPresenterMembersInjector;

  private final Provider<ApiService> apiServiceProvider;

  public NewsDetailsPresenter_Factory(
      MembersInjector<NewsDetailsPresenter<V>> newsDetailsPresenterMembersInjector,
      Provider<ApiService> apiServiceProvider) {
    this.newsDetailsPresenterMembersInjector = newsDetailsPresenterMembersInjector;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public NewsDetailsPresenter<V> get() {
    // Order matters: construction with ApiService first, then field injection on the finished
    // object.
    return MembersInjectors.injectMembers(
        newsDetailsPresenterMembersInjector,
        new NewsDetailsPresenter<V>(apiServiceProvider.get()));
  }

  /**
   * V is a NewsDetailsMvpView subtype; create() simply calls the constructor with both
   * dependencies.
   */
  public static <V extends NewsDetailsMvpView> Factory<NewsDetailsPresenter<V>> create(
      MembersInjector<NewsDetailsPresenter<V>> newsDetailsPresenterMembersInjector,
      Provider<ApiService> apiServiceProvider) {
    return new NewsDetailsPresenter_Factory<V>(
        newsDetailsPresenterMembersInjector, apiServiceProvider);
  }
}
