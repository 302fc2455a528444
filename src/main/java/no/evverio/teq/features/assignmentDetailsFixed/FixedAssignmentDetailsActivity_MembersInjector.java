/*
 * Fills the presenter field of a FixedAssignmentDetailsActivity from a Dagger provider. The
 * provider is stored once, either by the constructor or through create, and each injectMembers
 * call asks it for one presenter and writes it onto the given activity.
 */
package no.evverio.teq.features.assignmentDetailsFixed;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FixedAssignmentDetailsActivity_MembersInjector implements MembersInjector<FixedAssignmentDetailsActivity> {

    /**
     * Source of the presenter; its scope decides whether repeated injections share one instance.
     */
    private final Provider<FixedAssignmentDetailsPresenter<FixedAssignmentDetailsMvpView>> presenterProvider;

    public FixedAssignmentDetailsActivity_MembersInjector(Provider<FixedAssignmentDetailsPresenter<FixedAssignmentDetailsMvpView>> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<FixedAssignmentDetailsActivity> create(Provider<FixedAssignmentDetailsPresenter<FixedAssignmentDetailsMvpView>> presenterProvider) {
        return new FixedAssignmentDetailsActivity_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(FixedAssignmentDetailsActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // A null instance has already failed above, so the provider is only asked for real
        // targets.
        instance.presenter = presenterProvider.get();
    }

}
