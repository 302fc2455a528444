/*
 * Injects an AddDeviationDialog by setting its presenter field to the value of the stored
 * provider, with one provider lookup per injectMembers call.
 */
package no.evverio.teq.features.assignmentDetailsNormal.addDeviation;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddDeviationDialog_MembersInjector implements MembersInjector<AddDeviationDialog> {

    /**
     * Typed to AddDeviationMvpView, so the dialog receives a presenter bound to that view
     * interface.
     */
    private final Provider<AddDeviationPresenter<AddDeviationMvpView>> presenterProvider;

    public AddDeviationDialog_MembersInjector(Provider<AddDeviationPresenter<AddDeviationMvpView>> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<AddDeviationDialog> create(Provider<AddDeviationPresenter<AddDeviationMvpView>> presenterProvider) {
        return new AddDeviationDialog_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(AddDeviationDialog instance) {
        if (instance == null) {
            // Null input fails here, before the provider is called.
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }

}
