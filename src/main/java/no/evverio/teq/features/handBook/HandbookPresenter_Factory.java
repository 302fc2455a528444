/*
 * Produces HandbookPresenter instances, the presenter type that both handbook fragment injectors
 * request. Each get() constructs a new presenter around an ApiService from apiServiceProvider,
 * runs the members injector on it, and returns that same object.
 */
package no.evverio.teq.features.handBook;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import no.evverio.teq.networkIO.ApiService;

public final class HandbookPresenter_Factory<V extends HandbookMvpView>
    implements Factory<HandbookPresenter<V>> {
  /**
   * Completes injection on the presenter after its constructor has run.
   */
  private final MembersInjector<HandbookPresenter<V>> handbookPresenterMembersInjector;
  private final Provider<ApiService> apiServiceProvider;

  public HandbookPresenter_Factory(
      MembersInjector<HandbookPresenter<V>> handbookPresenterMembersInjector,
      Provider<ApiService> apiServiceProvider) {
    this.handbookPresenterMembersInjector = handbookPresenterMembersInjector;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public HandbookPresenter<V> get() {
    // Member injection needs a built instance, so construction must come first.
    return MembersInjectors.injectMembers(
        handbookPresenterMembersInjector, new HandbookPresenter<V>(apiServiceProvider.get()));
  }

  public static <V extends HandbookMvpView> Factory<HandbookPresenter<V>> create(
      MembersInjector<HandbookPresenter<V>> handbookPresenterMembersInjector,
      Provider<ApiService> apiServiceProvider) {
    // A static form of the constructor, with V inferred.
    return new HandbookPresenter_Factory<V>(handbookPresenterMembersInjector, apiServiceProvider);
  }
}
