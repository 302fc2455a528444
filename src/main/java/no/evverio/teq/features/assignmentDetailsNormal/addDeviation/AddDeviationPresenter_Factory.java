/*
 * Creates AddDeviationPresenter objects in two steps: construction with an ApiService drawn from
 * its provider, then member injection through the stored injector, whose returned instance is what
 * get hands back. Both collaborators are fixed at construction, and create is a static shortcut
 * for the constructor.
 */
package no.evverio.teq.features.assignmentDetailsNormal.addDeviation;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import no.evverio.teq.networkIO.ApiService;

public final class AddDeviationPresenter_Factory<V extends AddDeviationMvpView> implements Factory<AddDeviationPresenter<V>> {

    private final MembersInjector<AddDeviationPresenter<V>> addDeviationPresenterMembersInjector;

    private final Provider<ApiService> apiServiceProvider;

    public AddDeviationPresenter_Factory(MembersInjector<AddDeviationPresenter<V>> addDeviationPresenterMembersInjector, Provider<ApiService> apiServiceProvider) {
        this.addDeviationPresenterMembersInjector = addDeviationPresenterMembersInjector;
        this.apiServiceProvider = apiServiceProvider;
    }

    @Override
    public AddDeviationPresenter<V> get() {
        // MembersInjectors.injectMembers applies the injector to the new object and returns that
        // same object, so callers get an injected presenter in one expression.
        return MembersInjectors.injectMembers(addDeviationPresenterMembersInjector, new AddDeviationPresenter<>(apiServiceProvider.get()));
    }

    public static <V extends AddDeviationMvpView> Factory<AddDeviationPresenter<V>> create(MembersInjector<AddDeviationPresenter<V>> addDeviationPresenterMembersInjector, Provider<ApiService> apiServiceProvider) {
        return new AddDeviationPresenter_Factory<>(addDeviationPresenterMembersInjector, apiServiceProvider);
    }

}
