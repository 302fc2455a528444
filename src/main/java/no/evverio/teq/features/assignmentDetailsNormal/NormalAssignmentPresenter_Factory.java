/*
 * Supplies NormalAssignmentPresenter objects: get asks the ApiService provider for a service,
 * passes it to the presenter's constructor, then hands the result to the stored members injector,
 * which applies any remaining injection and returns the same object. V is fixed by the caller's
 * binding, so one factory class can serve any view type extending NormalAssignmentMvpView.
 */
package no.evverio.teq.features.assignmentDetailsNormal;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import no.evverio.teq.networkIO.ApiService;

public final class NormalAssignmentPresenter_Factory<V extends NormalAssignmentMvpView> implements Factory<NormalAssignmentPresenter<V>> {

    private final MembersInjector<NormalAssignmentPresenter<V>> normalAssignmentPresenterMembersInjector;

    private final Provider<ApiService> apiServiceProvider;

    public NormalAssignmentPresenter_Factory(MembersInjector<NormalAssignmentPresenter<V>> normalAssignmentPresenterMembersInjector, Provider<ApiService> apiServiceProvider) {
        this.normalAssignmentPresenterMembersInjector = normalAssignmentPresenterMembersInjector;
        this.apiServiceProvider = apiServiceProvider;
    }

    @Override
    public NormalAssignmentPresenter<V> get() {
        return MembersInjectors.injectMembers(normalAssignmentPresenterMembersInjector, new NormalAssignmentPresenter<>(apiServiceProvider.get()));
    }

    /**
     * Static counterpart of the constructor; it adds no checks and only wraps the two arguments.
     */
    public static <V extends NormalAssignmentMvpView> Factory<NormalAssignmentPresenter<V>> create(MembersInjector<NormalAssignmentPresenter<V>> normalAssignmentPresenterMembersInjector, Provider<ApiService> apiServiceProvider) {
        return new NormalAssignmentPresenter_Factory<>(normalAssignmentPresenterMembersInjector, apiServiceProvider);
    }

}
