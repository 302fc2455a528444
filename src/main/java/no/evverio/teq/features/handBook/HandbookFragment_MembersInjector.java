/*
 * Injects a HandbookFragment by setting its presenter field to presenterProvider.get(), after
 * refusing a null fragment.
 */
package no.evverio.teq.features.handBook;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HandbookFragment_MembersInjector implements MembersInjector<HandbookFragment> {
  /**
   * A handbook presenter typed to HandbookMvpView. HandbookPostFragment's injector requests the
   * same presenter type.
   */
  private final Provider<HandbookPresenter<HandbookMvpView>> presenterProvider;

  public HandbookFragment_MembersInjector(
      Provider<HandbookPresenter<HandbookMvpView>> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<HandbookFragment> create(
      Provider<HandbookPresenter<HandbookMvpView>> presenterProvider) {
    return new HandbookFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(HandbookFragment instance) {
    // Throws a NullPointerException with a fixed message rather than failing at the assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
