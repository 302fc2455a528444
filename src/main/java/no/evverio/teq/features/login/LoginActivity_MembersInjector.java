/*
 * Assigns a LoginActivity its presenter, taking a fresh value from the held provider each time
 * injectMembers runs. create() is a static shortcut for the constructor.
 */
package no.evverio.teq.features.login;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginActivity_MembersInjector
    implements MembersInjector<LoginActivity> {
  private final Provider<LoginPresenter<LoginMvpView>> presenterProvider;

  public LoginActivity_MembersInjector(
      Provider<LoginPresenter<LoginMvpView>> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    // Rejecting null here means no presenter is obtained for a missing target.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The field is overwritten on each call, so injecting the same activity twice replaces its
    // presenter with whatever the provider returns then.
    instance.presenter = presenterProvider.get();
  }

  public static MembersInjector<LoginActivity> create(
      Provider<LoginPresenter<LoginMvpView>> presenterProvider) {
    return new LoginActivity_MembersInjector(presenterProvider);
  }
}
