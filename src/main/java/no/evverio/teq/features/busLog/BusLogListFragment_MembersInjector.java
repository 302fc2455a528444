/*
 * Assigns a BusLogListPresenter from the stored provider to a BusLogListFragment's presenter field
 * each time injectMembers runs; create simply wraps the constructor.
 */
package no.evverio.teq.features.busLog;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BusLogListFragment_MembersInjector implements MembersInjector<BusLogListFragment> {

    private final Provider<BusLogListPresenter<BusLogListMvpView>> presenterProvider;

    public BusLogListFragment_MembersInjector(Provider<BusLogListPresenter<BusLogListMvpView>> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<BusLogListFragment> create(Provider<BusLogListPresenter<BusLogListMvpView>> presenterProvider) {
        return new BusLogListFragment_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(BusLogListFragment instance) {
        // A null fragment throws here, so the provider is only consulted for real targets.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }

}
