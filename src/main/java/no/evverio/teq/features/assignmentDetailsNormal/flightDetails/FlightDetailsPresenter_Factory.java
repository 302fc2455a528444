/*
 * Produces FlightDetailsPresenter instances: get pulls an ApiService from its provider, builds the
 * presenter with it and then lets the stored members injector finish the object before returning
 * it. Construction must come before injection because the injector works on an existing instance.
 * The factory keeps no other state, so repeated get calls differ only in what the providers
 * return.
 */
package no.evverio.teq.features.assignmentDetailsNormal.flightDetails;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import no.evverio.teq.networkIO.ApiService;

public final class FlightDetailsPresenter_Factory<V extends FlightDetailsMvpView> implements Factory<FlightDetailsPresenter<V>> {

    /**
     * Applied in get to the newly built presenter, after its constructor has run.
     */
    private final MembersInjector<FlightDetailsPresenter<V>> flightDetailsPresenterMembersInjector;

    private final Provider<ApiService> apiServiceProvider;

    public FlightDetailsPresenter_Factory(MembersInjector<FlightDetailsPresenter<V>> flightDetailsPresenterMembersInjector, Provider<ApiService> apiServiceProvider) {
        this.flightDetailsPresenterMembersInjector = flightDetailsPresenterMembersInjector;
        this.apiServiceProvider = apiServiceProvider;
    }

    @Override
    public FlightDetailsPresenter<V> get() {
        return MembersInjectors.injectMembers(flightDetailsPresenterMembersInjector, new FlightDetailsPresenter<>(apiServiceProvider.get()));
    }

    public static <V extends FlightDetailsMvpView> Factory<FlightDetailsPresenter<V>> create(MembersInjector<FlightDetailsPresenter<V>> flightDetailsPresenterMembersInjector, Provider<ApiService> apiServiceProvider) {
        return new FlightDetailsPresenter_Factory<>(flightDetailsPresenterMembersInjector, apiServiceProvider);
    }

}
