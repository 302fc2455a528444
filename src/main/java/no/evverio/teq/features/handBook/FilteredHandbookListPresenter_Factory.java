/*
 * Builds FilteredHandbookListPresenter instances for the dependency graph. On every get() it
 * fetches an ApiService, passes it to the presenter's constructor, and lets the members injector
 * finish the new object before returning it. A fresh presenter is created on each call, and create
 * exposes the constructor as a generic static method.
 */
package no.evverio.teq.features.handBook;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import no.evverio.teq.networkIO.ApiService;

public final class FilteredHandbookListPresenter_Factory<V extends FilteredHandbookListMvpView>
    implements Factory<FilteredHandbookListPresenter<V>> {
  /**
   * Performs the second injection step, after construction, on each presenter this factory builds.
   */
  private final MembersInjector<FilteredHandbookListPresenter<V>>
      filteredHandbookListPresenterMembersInjector;
  private final Provider<ApiService> apiServiceProvider;

  public FilteredHandbookListPresenter_Factory(
      MembersInjector<FilteredHandbookListPresenter<V>>
          filteredHandbookListPresenterMembersInjector,
      Provider<ApiService> apiServiceProvider) {
    this.filteredHandbookListPresenterMembersInjector =
        filteredHandbookListPresenterMembersInjector;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public FilteredHandbookListPresenter<V> get() {
    // The instance handed to the injector is the one returned, now with its members filled.
    return MembersInjectors.injectMembers(
        filteredHandbookListPresenterMembersInjector,
        new FilteredHandbookListPresenter<V>(apiServiceProvider.get()));
  }

  /**
   * V is inferred here, so call sites avoid explicit type arguments.
   */
  public static <V extends FilteredHandbookListMvpView>
      Factory<FilteredHandbookListPresenter<V>> create(
          MembersInjector<FilteredHandbookListPresenter<V>>
              filteredHandbookListPresenterMembersInjector,
          Provider<ApiService> apiServiceProvider) {
    return new FilteredHandbookListPresenter_Factory<V>(
        filteredHandbookListPresenterMembersInjector, apiServiceProvider);
  }
}
