/*
 * Fills the presenter field of a HomeActivity from a stored provider. create() and the constructor
 * only keep that provider for later injectMembers calls.
 */
package no.evverio.teq.features.home;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeActivity_MembersInjector
    implements MembersInjector<HomeActivity> {
  private final Provider<HomeActivityPresenter<HomeActivityMvpView>>
      presenterProvider;

  public HomeActivity_MembersInjector(
      Provider<HomeActivityPresenter<HomeActivityMvpView>> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(HomeActivity instance) {
    // A null activity fails with NullPointerException before the provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is queried on every injection, so whether activities share a presenter depends
    // on how that provider is scoped.
    instance.presenter = presenterProvider.get();
  }

  public static MembersInjector<HomeActivity> create(
      Provider<HomeActivityPresenter<HomeActivityMvpView>> presenterProvider) {
    return new HomeActivity_MembersInjector(presenterProvider);
  }
}
