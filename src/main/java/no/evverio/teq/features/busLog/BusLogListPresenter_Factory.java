/*
 * Supplies BusLogListPresenter objects for any view type V extending BusLogListMvpView. Each get
 * call builds one presenter with an ApiService from the provider, then applies the stored members
 * injector to it and returns that instance. Both dependencies are final and set only by the
 * constructor or create.
 */
package no.evverio.teq.features.busLog;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import no.evverio.teq.networkIO.ApiService;

public final class BusLogListPresenter_Factory<V extends BusLogListMvpView> implements Factory<BusLogListPresenter<V>> {

    private final MembersInjector<BusLogListPresenter<V>> busLogListPresenterMembersInjector;

    private final Provider<ApiService> apiServiceProvider;

    public BusLogListPresenter_Factory(MembersInjector<BusLogListPresenter<V>> busLogListPresenterMembersInjector, Provider<ApiService> apiServiceProvider) {
        this.busLogListPresenterMembersInjector = busLogListPresenterMembersInjector;
        this.apiServiceProvider = apiServiceProvider;
    }

    @Override
    public BusLogListPresenter<V> get() {
        // If the ApiService provider throws, no presenter is built and the injector never runs.
        return MembersInjectors.injectMembers(busLogListPresenterMembersInjector, new BusLogListPresenter<>(apiServiceProvider.get()));
    }

    public static <V extends BusLogListMvpView> Factory<BusLogListPresenter<V>> create(MembersInjector<BusLogListPresenter<V>> busLogListPresenterMembersInjector, Provider<ApiService> apiServiceProvider) {
        return new BusLogListPresenter_Factory<>(busLogListPresenterMembersInjector, apiServiceProvider);
    }

}
