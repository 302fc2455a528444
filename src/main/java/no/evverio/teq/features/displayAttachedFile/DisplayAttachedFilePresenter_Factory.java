/*
 * Creates a DisplayAttachedFilePresenter in two steps on each get(). First the constructor
 * receives an ApiService drawn from its provider. Then the members injector processes the
 * resulting object, so any field or method injection on the presenter also runs. Nothing is cached
 * here, and every call builds a new presenter.
 */
package no.evverio.teq.features.displayAttachedFile;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import no.evverio.teq.networkIO.ApiService;

public final class DisplayAttachedFilePresenter_Factory<V extends DisplayAttachedFileMvpView>
    implements Factory<DisplayAttachedFilePresenter<V>> {
  /**
   * Runs after construction and sees only the finished presenter instance.
   */
  private final MembersInjector<DisplayAttachedFilePresenter<V>> displayAttachedFilePresenterMembersInjector;
  private final Provider<ApiService> apiServiceProvider;

  public DisplayAttachedFilePresenter_Factory(
      MembersInjector<DisplayAttachedFilePresenter<V>>
          displayAttachedFilePresenterMembersInjector,
      Provider<ApiService> apiServiceProvider) {
    this.displayAttachedFilePresenterMembersInjector =
        displayAttachedFilePresenterMembersInjector;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public DisplayAttachedFilePresenter<V> get() {
    // injectMembers returns the instance it injected, so the result is the object that was just
    // constructed.
    return MembersInjectors.injectMembers(
        displayAttachedFilePresenterMembersInjector,
        new DisplayAttachedFilePresenter<V>(apiServiceProvider.get()));
  }

  /**
   * A generic static factory whose type argument V is inferred from the arguments.
   */
  public static <V extends DisplayAttachedFileMvpView>
      Factory<DisplayAttachedFilePresenter<V>> create(
          MembersInjector<DisplayAttachedFilePresenter<V>>
              displayAttachedFilePresenterMembersInjector,
          Provider<ApiService> apiServiceProvider) {
    return new DisplayAttachedFilePresenter_Factory<V>(
        displayAttachedFilePresenterMembersInjector, apiServiceProvider);
  }
}
