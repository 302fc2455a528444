/*
 * Sets the presenter of a TimeSheetFragment from a provider held since construction. Each
 * injectMembers call draws a new value from that provider.
 */
package no.evverio.teq.features.timeSheet;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TimeSheetFragment_MembersInjector
    implements MembersInjector<TimeSheetFragment> {
  private final Provider<TimeSheetPresenter<TimeSheetMvpView>>
      presenterProvider;

  public TimeSheetFragment_MembersInjector(
      Provider<TimeSheetPresenter<TimeSheetMvpView>> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(TimeSheetFragment instance) {
    // Null input stops here with NullPointerException, and the provider is not called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Repeated injection overwrites the field, so the fragment keeps the last presenter provided.
    instance.presenter = presenterProvider.get();
  }

  /**
   * Static helper that forwards to the constructor.
   */
  public static MembersInjector<TimeSheetFragment> create(
      Provider<TimeSheetPresenter<TimeSheetMvpView>> presenterProvider) {
    return new TimeSheetFragment_MembersInjector(presenterProvider);
  }
}
