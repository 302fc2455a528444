/*
 * Supplies a DisplayAttachedFileActivity with its presenter. injectMembers checks the target and
 * then stores presenterProvider.get() in the activity's presenter field. create wraps the
 * constructor as a static factory.
 */
package no.evverio.teq.features.displayAttachedFile;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DisplayAttachedFileActivity_MembersInjector implements MembersInjector<DisplayAttachedFileActivity> {
  /**
   * A presenter bound to DisplayAttachedFileMvpView. Scope and reuse come from this provider.
   */
  private final Provider<DisplayAttachedFilePresenter<DisplayAttachedFileMvpView>> presenterProvider;

  public DisplayAttachedFileActivity_MembersInjector(Provider<DisplayAttachedFilePresenter<DisplayAttachedFileMvpView>> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<DisplayAttachedFileActivity> create(Provider<DisplayAttachedFilePresenter<DisplayAttachedFileMvpView>> presenterProvider) {
    return new DisplayAttachedFileActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(DisplayAttachedFileActivity instance) {
    // Rejects a null activity with a NullPointerException that carries a fixed message.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
