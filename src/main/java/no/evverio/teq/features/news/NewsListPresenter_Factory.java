/*
 * Creates NewsListPresenter objects on demand. get() calls the presenter constructor with an
 * ApiService from the provider. It then runs the members injector over the new object before
 * returning it. The injector and provider are set once in the constructor and reused for every
 * request.
 */
package no.evverio.teq.features.news;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import no.evverio.teq.networkIO.ApiService;

public final class NewsListPresenter_Factory<V extends NewsListMvpView>
    implements Factory<NewsListPresenter<V>> {
  private final MembersInjector<NewsListPresenter<V>> newsListPresenterMembersInjector;

  private final Provider<ApiService> apiServiceProvider;

  public NewsListPresenter_Factory(
      MembersInjector<NewsListPresenter<V>> newsListPresenterMembersInjector,
      Provider<ApiService> apiServiceProvider) {
    this.newsListPresenterMembersInjector = newsListPresenterMembersInjector;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public NewsListPresenter<V> get() {
    // Fields are injected after construction, so a value that injection supplies is not yet set
    // while the constructor body runs.
    return MembersInjectors.injectMembers(
        newsListPresenterMembersInjector,
        new NewsListPresenter<V>(apiServiceProvider.get()));
  }

  /**
   * Offers the same construction as the public constructor, with V inferred from the caller's
   * target type.
   */
  public static <V extends NewsListMvpView> Factory<NewsListPresenter<V>> create(
      MembersInjector<NewsListPresenter<V>> newsListPresenterMembersInjector,
      Provider<ApiService> apiServiceProvider) {
    return new NewsListPresenter_Factory<V>(newsListPresenterMembersInjector, apiServiceProvider);
  }
}
