/*
 * Injects a PersonalSettingsFragment with a PersonalInformationPresenter. The fragment class and
 * the presenter's feature name differ, but the provider's generic type fixes which presenter is
 * used. The provider is kept from construction and queried on each injection.
 */
package no.evverio.teq.features.settings.personalInformation;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PersonalSettingsFragment_MembersInjector
    implements MembersInjector<PersonalSettingsFragment> {
  private final Provider<PersonalInformationPresenter<PersonalInformationMvpView>>
      presenterProvider;

  public PersonalSettingsFragment_MembersInjector(
      Provider<PersonalInformationPresenter<PersonalInformationMvpView>> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(PersonalSettingsFragment instance) {
    // A null fragment raises NullPointerException before any presenter is requested.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The field is replaced on every call with the provider's current result.
    instance.presenter = presenterProvider.get();
  }

  public static MembersInjector<PersonalSettingsFragment> create(
      Provider<PersonalInformationPresenter<PersonalInformationMvpView>> presenterProvider) {
    return new PersonalSettingsFragment_MembersInjector(presenterProvider);
  }
}
