/*
 * Sets the presenter field of a FlightDetailsFragment from a provider of FlightDetailsPresenter
 * typed to FlightDetailsMvpView. The provider is held from construction, and each injectMembers
 * call reads it once.
 */
package no.evverio.teq.features.assignmentDetailsNormal.flightDetails;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FlightDetailsFragment_MembersInjector implements MembersInjector<FlightDetailsFragment> {

    private final Provider<FlightDetailsPresenter<FlightDetailsMvpView>> presenterProvider;

    public FlightDetailsFragment_MembersInjector(Provider<FlightDetailsPresenter<FlightDetailsMvpView>> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<FlightDetailsFragment> create(Provider<FlightDetailsPresenter<FlightDetailsMvpView>> presenterProvider) {
        return new FlightDetailsFragment_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(FlightDetailsFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Calling injectMembers again replaces the field with whatever the provider returns next,
        // which may or may not be the same object depending on how the provider is scoped.
        instance.presenter = presenterProvider.get();
    }

}
