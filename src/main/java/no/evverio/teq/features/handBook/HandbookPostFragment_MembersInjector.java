/*
 * Sets a HandbookPostFragment's presenter from the held provider each time injectMembers runs,
 * using the same HandbookPresenter type as HandbookFragment.
 */
package no.evverio.teq.features.handBook;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HandbookPostFragment_MembersInjector implements MembersInjector<HandbookPostFragment> {
  /**
   * Whether the two handbook fragments share one presenter depends on what this provider returns,
   * not on this class.
   */
  private final Provider<HandbookPresenter<HandbookMvpView>> presenterProvider;

  public HandbookPostFragment_MembersInjector(Provider<HandbookPresenter<HandbookMvpView>> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<HandbookPostFragment> create(Provider<HandbookPresenter<HandbookMvpView>> presenterProvider) {
    return new HandbookPostFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(HandbookPostFragment instance) {
    // Null fragments are rejected with an explicit NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
