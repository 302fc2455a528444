/*
 * Builds FixedAssignmentDetailsPresenter instances for Dagger. get constructs a presenter around
 * the ApiService taken from its provider, then runs the members injector over that new object and
 * returns it, so the constructor dependency arrives first and member injection comes second. Both
 * collaborators are held in final fields set once by the constructor or by create.
 */
package no.evverio.teq.features.assignmentDetailsFixed;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import no.evverio.teq.networkIO.ApiService;

public final class FixedAssignmentDetailsPresenter_Factory<V extends FixedAssignmentDetailsMvpView> implements Factory<FixedAssignmentDetailsPresenter<V>> {

    private final MembersInjector<FixedAssignmentDetailsPresenter<V>> fixedAssignmentDetailsPresenterMembersInjector;

    private final Provider<ApiService> apiServiceProvider;

    public FixedAssignmentDetailsPresenter_Factory(MembersInjector<FixedAssignmentDetailsPresenter<V>> fixedAssignmentDetailsPresenterMembersInjector, Provider<ApiService> apiServiceProvider) {
        this.fixedAssignmentDetailsPresenterMembersInjector = fixedAssignmentDetailsPresenterMembersInjector;
        this.apiServiceProvider = apiServiceProvider;
    }

    @Override
    public FixedAssignmentDetailsPresenter<V> get() {
        // A new presenter is built on every call, and the provider is asked for an ApiService each
        // time as well; if that provider throws, no presenter is created and the injector never
        // runs.
        return MembersInjectors.injectMembers(fixedAssignmentDetailsPresenterMembersInjector, new FixedAssignmentDetailsPresenter<>(apiServiceProvider.get()));
    }

    public static <V extends FixedAssignmentDetailsMvpView> Factory<FixedAssignmentDetailsPresenter<V>> create(MembersInjector<FixedAssignmentDetailsPresenter<V>> fixedAssignmentDetailsPresenterMembersInjector, Provider<ApiService> apiServiceProvider) {
        return new FixedAssignmentDetailsPresenter_Factory<>(fixedAssignmentDetailsPresenterMembersInjector, apiServiceProvider);
    }

}
