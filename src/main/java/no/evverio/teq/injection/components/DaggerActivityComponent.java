/*
 * Wires presenters into fifteen activity types. Callers build it through Builder, which requires
 * an ApplicationComponent and falls back to a default NetworkModule. The private constructor then
 * runs initialize once. That builds a single ApiService provider from the network module, and for
 * each screen a presenter factory fed by that provider plus an activity injector fed by the
 * factory. Each inject overload hands its activity to the matching injector. The
 * ApplicationComponent must be present for build to succeed, but initialize reads only the network
 * module.
 */
package no.evverio.teq.injection.components;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import no.evverio.teq.features.alarm_notification.AlarmActivity;
import no.evverio.teq.features.alarm_notification.AlarmActivity_MembersInjector;
import no.evverio.teq.features.alarm_notification.AlarmNotificationPresenterImpl;
import no.evverio.teq.features.alarm_notification.AlarmNotificationPresenterImpl_Factory;
import no.evverio.teq.features.alarm_notification.AlarmNotificationView;
import no.evverio.teq.features.assignment.AssignmentListMvpView;
import no.evverio.teq.features.assignment.AssignmentListPresenter;
import no.evverio.teq.features.assignment.AssignmentListPresenter_Factory;
import no.evverio.teq.features.assignmentDetailsFixed.FixedAssignmentDetailsActivity;
import no.evverio.teq.features.assignmentDetailsFixed.FixedAssignmentDetailsActivity_MembersInjector;
import no.evverio.teq.features.assignmentDetailsFixed.FixedAssignmentDetailsMvpView;
import no.evverio.teq.features.assignmentDetailsFixed.FixedAssignmentDetailsPresenter;
import no.evverio.teq.features.assignmentDetailsFixed.FixedAssignmentDetailsPresenter_Factory;
import no.evverio.teq.features.assignmentDetailsNormal.AssignmentDetailsNormalActivity;
import no.evverio.teq.features.assignmentDetailsNormal.AssignmentDetailsNormalActivity_MembersInjector;
import no.evverio.teq.features.assignmentDetailsNormal.NormalAssignmentMvpView;
import no.evverio.teq.features.assignmentDetailsNormal.NormalAssignmentPresenter;
import no.evverio.teq.features.assignmentDetailsNormal.NormalAssignmentPresenter_Factory;
import no.evverio.teq.features.calendar.absent_or_availabity.AbsentOrAvailabilityMvpView;
import no.evverio.teq.features.calendar.absent_or_availabity.AbsentOrAvailabiltyActivity;
import no.evverio.teq.features.calendar.absent_or_availabity.AbsentOrAvailabiltyActivity_MembersInjector;
import no.evverio.teq.features.calendar.absent_or_availabity.AbsentOrAvailabiltyPresenter;
import no.evverio.teq.features.calendar.absent_or_availabity.AbsentOrAvailabiltyPresenter_Factory;
import no.evverio.teq.features.calendar.assignList.CalenderAssignListActivity;
import no.evverio.teq.features.calendar.assignList.CalenderAssignListActivity_MembersInjector;
import no.evverio.teq.features.createBusLog.CreateBusLogActivity;
import no.evverio.teq.features.createBusLog.CreateBusLogActivity_MembersInjector;
import no.evverio.teq.features.createBusLog.CreateBusLogMvpView;
import no.evverio.teq.features.createBusLog.CreateBusLogPresenter;
import no.evverio.teq.features.createBusLog.CreateBusLogPresenter_Factory;
import no.evverio.teq.features.deviation.addDeviation.AddDeviationActivity;
import no.evverio.teq.features.deviation.addDeviation.AddDeviationActivity_MembersInjector;
import no.evverio.teq.features.deviation.addDeviation.AddDeviationMvpView;
import no.evverio.teq.features.deviation.addDeviation.AddDeviationPresenter;
import no.evverio.teq.features.deviation.addDeviation.AddDeviationPresenter_Factory;
import no.evverio.teq.features.displayAttachedFile.DisplayAttachedFileActivity;
import no.evverio.teq.features.displayAttachedFile.DisplayAttachedFileActivity_MembersInjector;
import no.evverio.teq.features.displayAttachedFile.DisplayAttachedFileMvpView;
import no.evverio.teq.features.displayAttachedFile.DisplayAttachedFilePresenter;
import no.evverio.teq.features.displayAttachedFile.DisplayAttachedFilePresenter_Factory;
import no.evverio.teq.features.feedback.FeedbackListActivity;
import no.evverio.teq.features.feedback.FeedbackListActivity_MembersInjector;
import no.evverio.teq.features.feedback.FeedbackListMvpView;
import no.evverio.teq.features.feedback.FeedbackListPresenter;
import no.evverio.teq.features.feedback.FeedbackListPresenter_Factory;
import no.evverio.teq.features.handBook.FilteredHandbookListActivity;
import no.evverio.teq.features.handBook.FilteredHandbookListActivity_MembersInjector;
import no.evverio.teq.features.handBook.FilteredHandbookListMvpView;
import no.evverio.teq.features.handBook.FilteredHandbookListPresenter;
import no.evverio.teq.features.handBook.FilteredHandbookListPresenter_Factory;
import no.evverio.teq.features.home.HomeActivity;
import no.evverio.teq.features.home.HomeActivityMvpView;
import no.evverio.teq.features.home.HomeActivityPresenter;
import no.evverio.teq.features.home.HomeActivityPresenter_Factory;
import no.evverio.teq.features.home.HomeActivity_MembersInjector;
import no.evverio.teq.features.login.LoginActivity;
import no.evverio.teq.features.login.LoginActivity_MembersInjector;
import no.evverio.teq.features.login.LoginMvpView;
import no.evverio.teq.features.login.LoginPresenter;
import no.evverio.teq.features.login.LoginPresenter_Factory;
import no.evverio.teq.features.news.details.NewsDetailsActivity;
import no.evverio.teq.features.news.details.NewsDetailsActivity_MembersInjector;
import no.evverio.teq.features.news.details.NewsDetailsMvpView;
import no.evverio.teq.features.news.details.NewsDetailsPresenter;
import no.evverio.teq.features.news.details.NewsDetailsPresenter_Factory;
import no.evverio.teq.features.timeSheet.createTimeSheet.CreateTimeSheetActivity;
import no.evverio.teq.features.timeSheet.createTimeSheet.CreateTimeSheetActivity_MembersInjector;
import no.evverio.teq.features.timeSheet.createTimeSheet.CreateTimeSheetMvpView;
import no.evverio.teq.features.timeSheet.createTimeSheet.CreateTimeSheetPresenter;
import no.evverio.teq.features.timeSheet.createTimeSheet.CreateTimeSheetPresenter_Factory;
import no.evverio.teq.features.timeSheet.details.TimeSheetDetailsActivity;
import no.evverio.teq.features.timeSheet.details.TimeSheetDetailsActivity_MembersInjector;
import no.evverio.teq.features.timeSheet.details.TimeSheetDetailsMvpView;
import no.evverio.teq.features.timeSheet.details.TimeSheetDetailsPresenter;
import no.evverio.teq.features.timeSheet.details.TimeSheetDetailsPresenter_Factory;
import no.evverio.teq.injection.modules.ActivityModule;
import no.evverio.teq.injection.modules.NetworkModule;
import no.evverio.teq.injection.modules.NetworkModule_ProvideApiServiceFactory;
import no.evverio.teq.networkIO.ApiService;

/**
 * All state lives in the provider and injector fields below. They are assigned only in initialize,
 * and no inject method writes to them.
 */
public final class DaggerActivityComponent implements ActivityComponent {
  /**
   * Every presenter factory below shares this provider, which is why initialize assigns it before
   * anything else.
   */
  private Provider<ApiService> provideApiServiceProvider;

  /**
   * Fields come in pairs, a presenter provider and the activity injector that reads from it.
   * Because the injector keeps a reference to its provider, the provider field must be filled
   * first.
   */
  private Provider<LoginPresenter<LoginMvpView>> loginPresenterProvider;

  private MembersInjector<LoginActivity> loginActivityMembersInjector;

  /**
   * An activity and its presenter need not share a prefix: AssignmentDetailsNormalActivity is
   * paired with NormalAssignmentPresenter.
   */
  private Provider<NormalAssignmentPresenter<NormalAssignmentMvpView>> normalAssignmentPresenterProvider;

  private MembersInjector<AssignmentDetailsNormalActivity> assignmentDetailsNormalActivityMembersInjector;

  private Provider<DisplayAttachedFilePresenter<DisplayAttachedFileMvpView>> displayAttachedFilePresenterProvider;

  private MembersInjector<DisplayAttachedFileActivity> displayAttachedFileActivityMembersInjector;

  private Provider<FixedAssignmentDetailsPresenter<FixedAssignmentDetailsMvpView>> fixedAssignmentDetailsPresenterProvider;

  private MembersInjector<FixedAssignmentDetailsActivity> fixedAssignmentDetailsActivityMembersInjector;

  private Provider<TimeSheetDetailsPresenter<TimeSheetDetailsMvpView>> timeSheetDetailsPresenterProvider;

  private MembersInjector<TimeSheetDetailsActivity> timeSheetDetailsActivityMembersInjector;

  private Provider<CreateTimeSheetPresenter<CreateTimeSheetMvpView>> createTimeSheetPresenterProvider;

  private MembersInjector<CreateTimeSheetActivity> createTimeSheetActivityMembersInjector;

  private Provider<HomeActivityPresenter<HomeActivityMvpView>> homeActivityPresenterProvider;

  private MembersInjector<HomeActivity> homeActivityMembersInjector;

  private Provider<NewsDetailsPresenter<NewsDetailsMvpView>> newsDetailsPresenterProvider;

  private MembersInjector<NewsDetailsActivity> newsDetailsActivityMembersInjector;

  private Provider<AbsentOrAvailabiltyPresenter<AbsentOrAvailabilityMvpView>> absentOrAvailabiltyPresenterProvider;

  private MembersInjector<AbsentOrAvailabiltyActivity> absentOrAvailabiltyActivityMembersInjector;

  /**
   * The assignment list presenter provider feeds the calendar list activity's injector, not one
   * named after assignments.
   */
  private Provider<AssignmentListPresenter<AssignmentListMvpView>> assignmentListPresenterProvider;

  private MembersInjector<CalenderAssignListActivity> calenderAssignListActivityMembersInjector;

  private Provider<AddDeviationPresenter<AddDeviationMvpView>> addDeviationPresenterProvider;

  private MembersInjector<AddDeviationActivity> addDeviationActivityMembersInjector;

  private Provider<FeedbackListPresenter<FeedbackListMvpView>> feedbackListPresenterProvider;

  private MembersInjector<FeedbackListActivity> feedbackListActivityMembersInjector;

  private Provider<FilteredHandbookListPresenter<FilteredHandbookListMvpView>> filteredHandbookListPresenterProvider;

  private MembersInjector<FilteredHandbookListActivity> filteredHandbookListActivityMembersInjector;

  private Provider<CreateBusLogPresenter<CreateBusLogMvpView>> createBusLogPresenterProvider;

  private MembersInjector<CreateBusLogActivity> createBusLogActivityMembersInjector;

  /**
   * The alarm pair uses a presenter typed on AlarmNotificationView rather than an MvpView type.
   */
  private Provider<AlarmNotificationPresenterImpl<AlarmNotificationView>> alarmNotificationPresenterImplProvider;

  private MembersInjector<AlarmActivity> alarmActivityMembersInjector;

  /**
   * Private, so instances come only from Builder.build after its checks; every field is set before
   * the object can reach a caller.
   */
  private DaggerActivityComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Returns an empty builder with no component or module set yet.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters. The ApiService provider comes first, then each presenter factory before the
   * injector that captures it. Those create calls store the reference they are given, so assigning
   * out of order would hand an injector a null provider. Each factory receives a no-op members
   * injector.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // build has already replaced a missing network module with a default one, so
    // builder.networkModule is non-null here.
    this.provideApiServiceProvider = NetworkModule_ProvideApiServiceFactory.create(builder.networkModule);
    // The explicit type on noOp fixes the presenter's generic type, so create infers V as
    // LoginMvpView.
    this.loginPresenterProvider = LoginPresenter_Factory.create(MembersInjectors.<LoginPresenter<LoginMvpView>>noOp(), provideApiServiceProvider);
    // Holds the provider object assigned just above, so it must not run before that line.
    this.loginActivityMembersInjector = LoginActivity_MembersInjector.create(loginPresenterProvider);
    this.normalAssignmentPresenterProvider = NormalAssignmentPresenter_Factory.create(MembersInjectors.<NormalAssignmentPresenter<NormalAssignmentMvpView>>noOp(), provideApiServiceProvider);
    this.assignmentDetailsNormalActivityMembersInjector = AssignmentDetailsNormalActivity_MembersInjector.create(normalAssignmentPresenterProvider);
    this.displayAttachedFilePresenterProvider = DisplayAttachedFilePresenter_Factory.create(MembersInjectors.<DisplayAttachedFilePresenter<DisplayAttachedFileMvpView>>noOp(), provideApiServiceProvider);
    this.displayAttachedFileActivityMembersInjector = DisplayAttachedFileActivity_MembersInjector.create(displayAttachedFilePresenterProvider);
    this.fixedAssignmentDetailsPresenterProvider = FixedAssignmentDetailsPresenter_Factory.create(MembersInjectors.<FixedAssignmentDetailsPresenter<FixedAssignmentDetailsMvpView>>noOp(), provideApiServiceProvider);
    this.fixedAssignmentDetailsActivityMembersInjector = FixedAssignmentDetailsActivity_MembersInjector.create(fixedAssignmentDetailsPresenterProvider);
    // The factory shown earlier: each get builds a new TimeSheetDetailsPresenter around an
    // ApiService from the shared provider.
    this.timeSheetDetailsPresenterProvider = TimeSheetDetailsPresenter_Factory.create(MembersInjectors.<TimeSheetDetailsPresenter<TimeSheetDetailsMvpView>>noOp(), provideApiServiceProvider);
    // The factory is passed straight in with no caching wrapper between them, so each injected
    // TimeSheetDetailsActivity gets its own presenter.
    this.timeSheetDetailsActivityMembersInjector = TimeSheetDetailsActivity_MembersInjector.create(timeSheetDetailsPresenterProvider);
    // Same shape as the details pair: every get on this factory creates a new
    // CreateTimeSheetPresenter.
    this.createTimeSheetPresenterProvider = CreateTimeSheetPresenter_Factory.create(MembersInjectors.<CreateTimeSheetPresenter<CreateTimeSheetMvpView>>noOp(), provideApiServiceProvider);
    // No scoping sits between injector and factory, so two CreateTimeSheetActivity instances never
    // share a presenter through this component.
    this.createTimeSheetActivityMembersInjector = CreateTimeSheetActivity_MembersInjector.create(createTimeSheetPresenterProvider);
    this.homeActivityPresenterProvider = HomeActivityPresenter_Factory.create(MembersInjectors.<HomeActivityPresenter<HomeActivityMvpView>>noOp(), provideApiServiceProvider);
    this.homeActivityMembersInjector = HomeActivity_MembersInjector.create(homeActivityPresenterProvider);
    this.newsDetailsPresenterProvider = NewsDetailsPresenter_Factory.create(MembersInjectors.<NewsDetailsPresenter<NewsDetailsMvpView>>noOp(), provideApiServiceProvider);
    this.newsDetailsActivityMembersInjector = NewsDetailsActivity_MembersInjector.create(newsDetailsPresenterProvider);
    this.absentOrAvailabiltyPresenterProvider = AbsentOrAvailabiltyPresenter_Factory.create(MembersInjectors.<AbsentOrAvailabiltyPresenter<AbsentOrAvailabilityMvpView>>noOp(), provideApiServiceProvider);
    this.absentOrAvailabiltyActivityMembersInjector = AbsentOrAvailabiltyActivity_MembersInjector.create(absentOrAvailabiltyPresenterProvider);
    this.assignmentListPresenterProvider = AssignmentListPresenter_Factory.create(MembersInjectors.<AssignmentListPresenter<AssignmentListMvpView>>noOp(), provideApiServiceProvider);
    // The calendar assignment list activity is the only consumer of
    // assignmentListPresenterProvider in this component.
    this.calenderAssignListActivityMembersInjector = CalenderAssignListActivity_MembersInjector.create(assignmentListPresenterProvider);
    this.addDeviationPresenterProvider = AddDeviationPresenter_Factory.create(MembersInjectors.<AddDeviationPresenter<AddDeviationMvpView>>noOp(), provideApiServiceProvider);
    this.addDeviationActivityMembersInjector = AddDeviationActivity_MembersInjector.create(addDeviationPresenterProvider);
    this.feedbackListPresenterProvider = FeedbackListPresenter_Factory.create(MembersInjectors.<FeedbackListPresenter<FeedbackListMvpView>>noOp(), provideApiServiceProvider);
    this.feedbackListActivityMembersInjector = FeedbackListActivity_MembersInjector.create(feedbackListPresenterProvider);
    this.filteredHandbookListPresenterProvider = FilteredHandbookListPresenter_Factory.create(MembersInjectors.<FilteredHandbookListPresenter<FilteredHandbookListMvpView>>noOp(), provideApiServiceProvider);
    this.filteredHandbookListActivityMembersInjector = FilteredHandbookListActivity_MembersInjector.create(filteredHandbookListPresenterProvider);
    this.createBusLogPresenterProvider = CreateBusLogPresenter_Factory.create(MembersInjectors.<CreateBusLogPresenter<CreateBusLogMvpView>>noOp(), provideApiServiceProvider);
    this.createBusLogActivityMembersInjector = CreateBusLogActivity_MembersInjector.create(createBusLogPresenterProvider);
    // The last pair built; nothing else in initialize depends on it.
    this.alarmNotificationPresenterImplProvider = AlarmNotificationPresenterImpl_Factory.create(MembersInjectors.<AlarmNotificationPresenterImpl<AlarmNotificationView>>noOp(), provideApiServiceProvider);
    this.alarmActivityMembersInjector = AlarmActivity_MembersInjector.create(alarmNotificationPresenterImplProvider);
  }

  /**
   * Java picks the overload by the argument's static type, so a LoginActivity subclass passed this
   * way is injected only with LoginActivity's members.
   */
  @Override
  public void inject(LoginActivity activity) {
    loginActivityMembersInjector.injectMembers(activity);
  }

  /**
   * Uses the injector built from the normal assignment presenter chain in initialize.
   */
  @Override
  public void inject(AssignmentDetailsNormalActivity activity) {
    assignmentDetailsNormalActivityMembersInjector.injectMembers(activity);
  }

  /**
   * Leaves component state unchanged; the same injector object serves every
   * DisplayAttachedFileActivity passed in.
   */
  @Override
  public void inject(DisplayAttachedFileActivity activity) {
    displayAttachedFileActivityMembersInjector.injectMembers(activity);
  }

  /**
   * Calls may come in any order and any number of times, because initialize built every injector
   * ahead of time and nothing is created lazily.
   */
  @Override
  public void inject(FixedAssignmentDetailsActivity activity) {
    fixedAssignmentDetailsActivityMembersInjector.injectMembers(activity);
  }

  /**
   * A null activity makes the injector throw NullPointerException before any presenter is built.
   */
  @Override
  public void inject(TimeSheetDetailsActivity activity) {
    timeSheetDetailsActivityMembersInjector.injectMembers(activity);
  }

  /**
   * Injecting the same activity twice replaces its presenter field with a second, newly built
   * presenter.
   */
  @Override
  public void inject(CreateTimeSheetActivity activity) {
    createTimeSheetActivityMembersInjector.injectMembers(activity);
  }

  /**
   * HomeActivity's injector reads from homeActivityPresenterProvider, which also draws on the
   * single shared ApiService provider.
   */
  @Override
  public void inject(HomeActivity activity) {
    homeActivityMembersInjector.injectMembers(activity);
  }

  /**
   * Passes the activity through unchanged; the return value of injectMembers is void, so nothing
   * comes back to the caller.
   */
  @Override
  public void inject(NewsDetailsActivity activity) {
    newsDetailsActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(AbsentOrAvailabiltyActivity activity) {
    absentOrAvailabiltyActivityMembersInjector.injectMembers(activity);
  }

  /**
   * The calendar list activity is filled from the assignment list presenter provider rather than
   * one named after the calendar.
   */
  @Override
  public void inject(CalenderAssignListActivity activity) {
    calenderAssignListActivityMembersInjector.injectMembers(activity);
  }

  /**
   * Delegates to the deviation injector assigned in initialize; this method adds no checks of its
   * own.
   */
  @Override
  public void inject(AddDeviationActivity activity) {
    addDeviationActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(FeedbackListActivity activity) {
    feedbackListActivityMembersInjector.injectMembers(activity);
  }

  /**
   * Takes its presenter from the filtered handbook provider, which draws on the shared ApiService
   * provider like the rest.
   */
  @Override
  public void inject(FilteredHandbookListActivity activity) {
    filteredHandbookListActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(CreateBusLogActivity activity) {
    createBusLogActivityMembersInjector.injectMembers(activity);
  }

  /**
   * AlarmActivity is filled from the AlarmNotificationPresenterImpl provider.
   */
  @Override
  public void inject(AlarmActivity activity) {
    alarmActivityMembersInjector.injectMembers(activity);
  }

  /**
   * Collects the inputs for one component. Each setter rejects null through
   * Preconditions.checkNotNull and returns the builder for chaining. An unset value is handled at
   * build: it is defaulted for the network module and rejected for the application component. A
   * null argument, by contrast, throws at once.
   */
  public static final class Builder {
    /**
     * Required: build throws IllegalStateException while this is still null.
     */
    private ApplicationComponent applicationComponent;
  
    /**
     * Optional: if left null, build fills in a new NetworkModule.
     */
    private NetworkModule networkModule;
  
    /**
     * Reachable only through DaggerActivityComponent.builder().
     */
    private Builder() {
    }
  
    /**
     * The network module is defaulted before the application component is checked. A build that
     * fails for a missing component therefore still leaves the default module on this builder, and
     * a later call reuses it.
     */
    public ActivityComponent build() {
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (applicationComponent == null) {
        // The message starts with the canonical name of ApplicationComponent, followed by " must
        // be set".
        throw new IllegalStateException(ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      // Passes the builder itself. initialize reads only the network module and keeps no reference
      // to the builder afterwards.
      return new DaggerActivityComponent(this);
    }
  
    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder activityModule(ActivityModule activityModule) {
      // Null still throws NullPointerException here, even though a non-null module is discarded.
      Preconditions.checkNotNull(activityModule);
      return this;
    }
  
    public Builder networkModule(NetworkModule networkModule) {
      // Replaces any earlier module, including a default left behind by a failed build.
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }
  
    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      // Stored only so build can confirm it was supplied; initialize never reads it.
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
