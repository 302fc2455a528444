/*
 * Injects a NewsListFragment by setting its presenter field from a provider kept since
 * construction. Each injectMembers call fetches a presenter anew.
 */
package no.evverio.teq.features.news;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewsListFragment_MembersInjector
    implements MembersInjector<NewsListFragment> {
  private final Provider<NewsListPresenter<NewsListMvpView>> presenterProvider;

  public NewsListFragment_MembersInjector(
      Provider<NewsListPresenter<NewsListMvpView>> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(NewsListFragment instance) {
    // A null fragment triggers NullPointerException, and the provider is never called in that
    // case.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignment happens after the null check, so the provider is reached only for a real
    // fragment.
    instance.presenter = presenterProvider.get();
  }

  public static MembersInjector<NewsListFragment> create(
      Provider<NewsListPresenter<NewsListMvpView>> presenterProvider) {
    return new NewsListFragment_MembersInjector(presenterProvider);
  }
}
