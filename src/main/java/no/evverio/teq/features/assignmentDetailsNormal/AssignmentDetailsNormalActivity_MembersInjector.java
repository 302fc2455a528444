/*
 * Puts a NormalAssignmentPresenter into the presenter field of an AssignmentDetailsNormalActivity.
 * create and the constructor only store the provider; the lookup happens later, once per
 * injectMembers call.
 */
package no.evverio.teq.features.assignmentDetailsNormal;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AssignmentDetailsNormalActivity_MembersInjector implements MembersInjector<AssignmentDetailsNormalActivity> {

    private final Provider<NormalAssignmentPresenter<NormalAssignmentMvpView>> presenterProvider;

    public AssignmentDetailsNormalActivity_MembersInjector(Provider<NormalAssignmentPresenter<NormalAssignmentMvpView>> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<AssignmentDetailsNormalActivity> create(Provider<NormalAssignmentPresenter<NormalAssignmentMvpView>> presenterProvider) {
        return new AssignmentDetailsNormalActivity_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(AssignmentDetailsNormalActivity instance) {
        // Checked before the provider is used, so injecting into null throws without requesting a
        // presenter.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // A direct field write, so presenter must be visible to this package.
        instance.presenter = presenterProvider.get();
    }

}
