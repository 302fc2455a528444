/*
 * Fills a DeviationListFragment's presenter field from a Provider each time injectMembers runs, so
 * the fragment receives its presenter from the dependency graph instead of building it.
 */
package no.evverio.teq.features.deviation;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeviationListFragment_MembersInjector
    implements MembersInjector<DeviationListFragment> {
  /**
   * This provider decides whether repeated injections get a new presenter or a shared one; this
   * class does not decide that.
   */
  private final Provider<DeviationListPresenter<DeviationListMvpView>> presenterProvider;

  public DeviationListFragment_MembersInjector(Provider<DeviationListPresenter<DeviationListMvpView>> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<DeviationListFragment> create(Provider<DeviationListPresenter<DeviationListMvpView>> presenterProvider) {
    return new DeviationListFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(DeviationListFragment instance) {
    // A null target fails at once with an explicit NullPointerException, before the provider is
    // asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
