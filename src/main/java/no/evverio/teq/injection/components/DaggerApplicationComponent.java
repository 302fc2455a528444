/*
 * Turns one ApplicationModule into an ApplicationComponent. builder() gives a Builder,
 * applicationModule() must be called before build(), and the constructor makes the two providers
 * that context() and application() read from.
 */
package no.evverio.teq.injection.components;

import android.app.Application;
import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import no.evverio.teq.base.MyApplication;
import no.evverio.teq.injection.modules.ApplicationModule;
import no.evverio.teq.injection.modules.ApplicationModule_ProvideApplicationContextFactory;
import no.evverio.teq.injection.modules.ApplicationModule_ProvideApplicationFactory;

/**
 * Root component. The Application is a singleton (DoubleCheck); the context is asked of the
 * module each time. MyApplication has no injected members, so inject() does nothing.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
  private Provider<Context> provideApplicationContextProvider;

  private Provider<Application> provideApplicationProvider;

  /**
   * Only Builder.build creates the component, so a module is always present by the time initialize
   * runs.
   */
  private DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.provideApplicationContextProvider =
        ApplicationModule_ProvideApplicationContextFactory.create(builder.applicationModule);
    // DoubleCheck calls provideApplication on the first get() and returns that same object on
    // every later call for this component.
    this.provideApplicationProvider =
        DoubleCheck.provider(ApplicationModule_ProvideApplicationFactory.create(builder.applicationModule));
  }

  @Override
  public Context context() {
    return provideApplicationContextProvider.get();
  }

  @Override
  public Application application() {
    return provideApplicationProvider.get();
  }

  @Override
  public void inject(MyApplication mApplication) {}

  public static final class Builder {
    private ApplicationModule applicationModule;

    /**
     * The constructor is private, so a Builder is only reachable through
     * DaggerApplicationComponent.builder().
     */
    private Builder() {}

    public ApplicationComponent build() {
      // Calling build() without applicationModule() throws IllegalStateException naming the module
      // class.
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      // A null module fails here with NullPointerException, at set time rather than at build().
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }
  }
}
