/*
 * Injects an AddDeviationActivity by writing presenterProvider.get() into its presenter field
 * whenever injectMembers is called. The activity therefore gets its presenter from the object
 * graph.
 */
package no.evverio.teq.features.deviation.addDeviation;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddDeviationActivity_MembersInjector implements MembersInjector<AddDeviationActivity> {
  /**
   * This provider, not this class, decides whether activities share one presenter.
   */
  private final Provider<AddDeviationPresenter<AddDeviationMvpView>> presenterProvider;

  public AddDeviationActivity_MembersInjector(Provider<AddDeviationPresenter<AddDeviationMvpView>> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AddDeviationActivity> create(Provider<AddDeviationPresenter<AddDeviationMvpView>> presenterProvider) {
    return new AddDeviationActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(AddDeviationActivity instance) {
    // Null targets are refused with a NullPointerException before any provider call.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
