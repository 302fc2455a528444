/*
 * Wires presenters into fourteen screen classes (thirteen fragments or dialogs plus
 * FeedbackListActivity) by building a chain of Dagger providers and members injectors once per
 * component. Builder collects a NetworkModule, which defaults to a new one, and an
 * ActivityComponent, which is required. build passes the builder to the private constructor, which
 * runs initialize. initialize makes one ApiService provider from the NetworkModule, feeds it to
 * twelve presenter factories, and wraps each presenter provider in the members injector of each
 * screen that uses it. Each inject method then delegates to its matching injector, so injection
 * works only on a component returned by build.
 */
package no.evverio.teq.injection.components;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import no.evverio.teq.features.assignment.AssignmentListByMonthFragment;
import no.evverio.teq.features.assignment.AssignmentListByMonthFragment_MembersInjector;
import no.evverio.teq.features.assignment.AssignmentListFragment;
import no.evverio.teq.features.assignment.AssignmentListFragment_MembersInjector;
import no.evverio.teq.features.assignment.AssignmentListMvpView;
import no.evverio.teq.features.assignment.AssignmentListPresenter;
import no.evverio.teq.features.assignment.AssignmentListPresenter_Factory;
import no.evverio.teq.features.assignmentDetailsNormal.addDeviation.AddDeviationDialog;
import no.evverio.teq.features.assignmentDetailsNormal.addDeviation.AddDeviationDialog_MembersInjector;
import no.evverio.teq.features.assignmentDetailsNormal.addDeviation.AddDeviationMvpView;
import no.evverio.teq.features.assignmentDetailsNormal.addDeviation.AddDeviationPresenter;
import no.evverio.teq.features.assignmentDetailsNormal.addDeviation.AddDeviationPresenter_Factory;
import no.evverio.teq.features.assignmentDetailsNormal.flightDetails.FlightDetailsFragment;
import no.evverio.teq.features.assignmentDetailsNormal.flightDetails.FlightDetailsFragment_MembersInjector;
import no.evverio.teq.features.assignmentDetailsNormal.flightDetails.FlightDetailsMvpView;
import no.evverio.teq.features.assignmentDetailsNormal.flightDetails.FlightDetailsPresenter;
import no.evverio.teq.features.assignmentDetailsNormal.flightDetails.FlightDetailsPresenter_Factory;
import no.evverio.teq.features.busLog.BusLogListFragment;
import no.evverio.teq.features.busLog.BusLogListFragment_MembersInjector;
import no.evverio.teq.features.busLog.BusLogListMvpView;
import no.evverio.teq.features.busLog.BusLogListPresenter;
import no.evverio.teq.features.busLog.BusLogListPresenter_Factory;
import no.evverio.teq.features.calendar.monthlyCalendar.MonthlyCalendarFragment;
import no.evverio.teq.features.calendar.monthlyCalendar.MonthlyCalendarFragment_MembersInjector;
import no.evverio.teq.features.calendar.monthlyCalendar.MonthlyCalendarMvpView;
import no.evverio.teq.features.calendar.monthlyCalendar.MonthlyCalendarPresenter;
import no.evverio.teq.features.calendar.monthlyCalendar.MonthlyCalendarPresenter_Factory;
import no.evverio.teq.features.calendar.weekly_or_dailyview.WeeklyOrDailyCalendarMvpView;
import no.evverio.teq.features.calendar.weekly_or_dailyview.WeeklyOrDailyCalendarPresenter;
import no.evverio.teq.features.calendar.weekly_or_dailyview.WeeklyOrDailyCalendarPresenter_Factory;
import no.evverio.teq.features.calendar.weekly_or_dailyview.WeeklyOrDailyViewFragment;
import no.evverio.teq.features.calendar.weekly_or_dailyview.WeeklyOrDailyViewFragment_MembersInjector;
import no.evverio.teq.features.deviation.DeviationListFragment;
import no.evverio.teq.features.deviation.DeviationListFragment_MembersInjector;
import no.evverio.teq.features.deviation.DeviationListMvpView;
import no.evverio.teq.features.deviation.DeviationListPresenter;
import no.evverio.teq.features.deviation.DeviationListPresenter_Factory;
import no.evverio.teq.features.feedback.FeedbackListActivity;
import no.evverio.teq.features.feedback.FeedbackListActivity_MembersInjector;
import no.evverio.teq.features.feedback.FeedbackListMvpView;
import no.evverio.teq.features.feedback.FeedbackListPresenter;
import no.evverio.teq.features.feedback.FeedbackListPresenter_Factory;
import no.evverio.teq.features.handBook.HandbookFragment;
import no.evverio.teq.features.handBook.HandbookFragment_MembersInjector;
import no.evverio.teq.features.handBook.HandbookMvpView;
import no.evverio.teq.features.handBook.HandbookPostFragment;
import no.evverio.teq.features.handBook.HandbookPostFragment_MembersInjector;
import no.evverio.teq.features.handBook.HandbookPresenter;
import no.evverio.teq.features.handBook.HandbookPresenter_Factory;
import no.evverio.teq.features.news.NewsListFragment;
import no.evverio.teq.features.news.NewsListFragment_MembersInjector;
import no.evverio.teq.features.news.NewsListMvpView;
import no.evverio.teq.features.news.NewsListPresenter;
import no.evverio.teq.features.news.NewsListPresenter_Factory;
import no.evverio.teq.features.settings.personalInformation.PersonalInformationMvpView;
import no.evverio.teq.features.settings.personalInformation.PersonalInformationPresenter;
import no.evverio.teq.features.settings.personalInformation.PersonalInformationPresenter_Factory;
import no.evverio.teq.features.settings.personalInformation.PersonalSettingsFragment;
import no.evverio.teq.features.settings.personalInformation.PersonalSettingsFragment_MembersInjector;
import no.evverio.teq.features.timeSheet.TimeSheetFragment;
import no.evverio.teq.features.timeSheet.TimeSheetFragment_MembersInjector;
import no.evverio.teq.features.timeSheet.TimeSheetMvpView;
import no.evverio.teq.features.timeSheet.TimeSheetPresenter;
import no.evverio.teq.features.timeSheet.TimeSheetPresenter_Factory;
import no.evverio.teq.injection.modules.FragmentModule;
import no.evverio.teq.injection.modules.NetworkModule;
import no.evverio.teq.injection.modules.NetworkModule_ProvideApiServiceFactory;
import no.evverio.teq.networkIO.ApiService;

/**
 * Every field below is assigned only in initialize, which the constructor runs. Once build
 * returns, none of them is null, and none is reassigned later.
 */
public final class DaggerFragmentComponent implements FragmentComponent {
  /**
   * Shared by all twelve presenter factories. It is built from the builder's NetworkModule, so
   * every presenter obtained through this component gets its ApiService through that module's
   * provider method.
   */
  private Provider<ApiService> provideApiServiceProvider;

  /**
   * Read by two injectors, so AssignmentListFragment and AssignmentListByMonthFragment both take
   * presenters from this one provider. No scoping wrapper is applied here, so whether they share
   * an instance depends only on the factory.
   */
  private Provider<AssignmentListPresenter<AssignmentListMvpView>> assignmentListPresenterProvider;

  private MembersInjector<AssignmentListFragment> assignmentListFragmentMembersInjector;

  private MembersInjector<AssignmentListByMonthFragment> assignmentListByMonthFragmentMembersInjector;

  private Provider<MonthlyCalendarPresenter<MonthlyCalendarMvpView>> monthlyCalendarPresenterProvider;

  private MembersInjector<MonthlyCalendarFragment> monthlyCalendarFragmentMembersInjector;

  private Provider<TimeSheetPresenter<TimeSheetMvpView>> timeSheetPresenterProvider;

  private MembersInjector<TimeSheetFragment> timeSheetFragmentMembersInjector;

  private Provider<FlightDetailsPresenter<FlightDetailsMvpView>> flightDetailsPresenterProvider;

  private MembersInjector<FlightDetailsFragment> flightDetailsFragmentMembersInjector;

  private Provider<AddDeviationPresenter<AddDeviationMvpView>> addDeviationPresenterProvider;

  private MembersInjector<AddDeviationDialog> addDeviationDialogMembersInjector;

  private Provider<PersonalInformationPresenter<PersonalInformationMvpView>> personalInformationPresenterProvider;

  private MembersInjector<PersonalSettingsFragment> personalSettingsFragmentMembersInjector;

  private Provider<NewsListPresenter<NewsListMvpView>> newsListPresenterProvider;

  private MembersInjector<NewsListFragment> newsListFragmentMembersInjector;

  private Provider<DeviationListPresenter<DeviationListMvpView>> deviationListPresenterProvider;

  private MembersInjector<DeviationListFragment> deviationListFragmentMembersInjector;

  private Provider<WeeklyOrDailyCalendarPresenter<WeeklyOrDailyCalendarMvpView>>
      weeklyOrDailyCalendarPresenterProvider;

  private MembersInjector<WeeklyOrDailyViewFragment> weeklyOrDailyViewFragmentMembersInjector;

  /**
   * Like the assignment provider, this one feeds two injectors: HandbookPostFragment and
   * HandbookFragment.
   */
  private Provider<HandbookPresenter<HandbookMvpView>> handbookPresenterProvider;

  private MembersInjector<HandbookPostFragment> handbookPostFragmentMembersInjector;

  private MembersInjector<HandbookFragment> handbookFragmentMembersInjector;

  private Provider<FeedbackListPresenter<FeedbackListMvpView>> feedbackListPresenterProvider;

  private MembersInjector<FeedbackListActivity> feedbackListActivityMembersInjector;

  private Provider<BusLogListPresenter<BusLogListMvpView>> busLogListPresenterProvider;

  private MembersInjector<BusLogListFragment> busLogListFragmentMembersInjector;

  /**
   * Only Builder.build calls this, after it has checked its inputs. Running initialize here means
   * every injector exists before the first inject call.
   */
  private DaggerFragmentComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Entry point for building the component. The caller must set activityComponent before calling
   * build, or build throws.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here. Each create call receives the value a field holds at that moment, so a
   * provider must be assigned before any factory or injector that takes it. Moving an injector
   * line above its presenter provider would pass null into that injector.
   */
  private void initialize(final Builder builder) {
    // Runs first because all twelve presenter factories below take this provider.
    // builder.networkModule is non-null at this point, since build replaces a missing module with
    // a default before calling the constructor.
    this.provideApiServiceProvider =
        NetworkModule_ProvideApiServiceFactory.create(builder.networkModule);

    // With the no-op members injector, the factory does no field injection on the presenter it
    // builds. The ApiService provider is the only dependency handed to it. Every presenter factory
    // below follows this same two-argument pattern.
    this.assignmentListPresenterProvider =
        AssignmentListPresenter_Factory.create(
            MembersInjectors.<AssignmentListPresenter<AssignmentListMvpView>>noOp(),
            provideApiServiceProvider);

    // Captures assignmentListPresenterProvider as it stands now, which is why that provider is
    // assigned just above.
    this.assignmentListFragmentMembersInjector =
        AssignmentListFragment_MembersInjector.create(assignmentListPresenterProvider);

    // Reuses the same presenter provider as the line above rather than creating a second factory.
    this.assignmentListByMonthFragmentMembersInjector =
        AssignmentListByMonthFragment_MembersInjector.create(assignmentListPresenterProvider);

    this.monthlyCalendarPresenterProvider =
        MonthlyCalendarPresenter_Factory.create(
            MembersInjectors.<MonthlyCalendarPresenter<MonthlyCalendarMvpView>>noOp(),
            provideApiServiceProvider);

    this.monthlyCalendarFragmentMembersInjector =
        MonthlyCalendarFragment_MembersInjector.create(monthlyCalendarPresenterProvider);

    // Same pattern: a no-op injector plus the shared ApiService provider, then the fragment
    // injector that consumes it.
    this.timeSheetPresenterProvider =
        TimeSheetPresenter_Factory.create(
            MembersInjectors.<TimeSheetPresenter<TimeSheetMvpView>>noOp(), provideApiServiceProvider);

    this.timeSheetFragmentMembersInjector =
        TimeSheetFragment_MembersInjector.create(timeSheetPresenterProvider);

    this.flightDetailsPresenterProvider =
        FlightDetailsPresenter_Factory.create(
            MembersInjectors.<FlightDetailsPresenter<FlightDetailsMvpView>>noOp(),
            provideApiServiceProvider);

    this.flightDetailsFragmentMembersInjector =
        FlightDetailsFragment_MembersInjector.create(flightDetailsPresenterProvider);

    this.addDeviationPresenterProvider =
        AddDeviationPresenter_Factory.create(
            MembersInjectors.<AddDeviationPresenter<AddDeviationMvpView>>noOp(),
            provideApiServiceProvider);

    this.addDeviationDialogMembersInjector =
        AddDeviationDialog_MembersInjector.create(addDeviationPresenterProvider);

    // The presenter type here is PersonalInformationPresenter, but its injector target below is
    // PersonalSettingsFragment. The field names follow the classes as they stand.
    this.personalInformationPresenterProvider =
        PersonalInformationPresenter_Factory.create(
            MembersInjectors.<PersonalInformationPresenter<PersonalInformationMvpView>>noOp(),
            provideApiServiceProvider);

    this.personalSettingsFragmentMembersInjector =
        PersonalSettingsFragment_MembersInjector.create(personalInformationPresenterProvider);

    this.newsListPresenterProvider =
        NewsListPresenter_Factory.create(
            MembersInjectors.<NewsListPresenter<NewsListMvpView>>noOp(), provideApiServiceProvider);

    this.newsListFragmentMembersInjector =
        NewsListFragment_MembersInjector.create(newsListPresenterProvider);

    this.deviationListPresenterProvider =
        DeviationListPresenter_Factory.create(
            MembersInjectors.<DeviationListPresenter<DeviationListMvpView>>noOp(),
            provideApiServiceProvider);

    this.deviationListFragmentMembersInjector =
        DeviationListFragment_MembersInjector.create(deviationListPresenterProvider);

    // The weekly or daily calendar presenter feeds only WeeklyOrDailyViewFragment, through the
    // injector created next.
    this.weeklyOrDailyCalendarPresenterProvider =
        WeeklyOrDailyCalendarPresenter_Factory.create(
            MembersInjectors.<WeeklyOrDailyCalendarPresenter<WeeklyOrDailyCalendarMvpView>>noOp(),
            provideApiServiceProvider);

    this.weeklyOrDailyViewFragmentMembersInjector =
        WeeklyOrDailyViewFragment_MembersInjector.create(weeklyOrDailyCalendarPresenterProvider);

    this.handbookPresenterProvider =
        HandbookPresenter_Factory.create(
            MembersInjectors.<HandbookPresenter<HandbookMvpView>>noOp(), provideApiServiceProvider);

    this.handbookPostFragmentMembersInjector =
        HandbookPostFragment_MembersInjector.create(handbookPresenterProvider);

    // Second consumer of handbookPresenterProvider, after HandbookPostFragment.
    this.handbookFragmentMembersInjector =
        HandbookFragment_MembersInjector.create(handbookPresenterProvider);

    this.feedbackListPresenterProvider =
        FeedbackListPresenter_Factory.create(
            MembersInjectors.<FeedbackListPresenter<FeedbackListMvpView>>noOp(),
            provideApiServiceProvider);

    // FeedbackListActivity is an activity, yet it is wired through this component in the same way
    // as the fragments.
    this.feedbackListActivityMembersInjector =
        FeedbackListActivity_MembersInjector.create(feedbackListPresenterProvider);

    this.busLogListPresenterProvider =
        BusLogListPresenter_Factory.create(
            MembersInjectors.<BusLogListPresenter<BusLogListMvpView>>noOp(),
            provideApiServiceProvider);

    // Last assignment. Once it runs, all fourteen injectors used by the inject methods are set.
    this.busLogListFragmentMembersInjector =
        BusLogListFragment_MembersInjector.create(busLogListPresenterProvider);
  }

  /**
   * Each inject method hands the instance to its stored members injector. That injector fills the
   * target's injectable members using the presenter provider captured in initialize.
   */
  @Override
  public void inject(AssignmentListFragment assignmentListFragment) {
    assignmentListFragmentMembersInjector.injectMembers(assignmentListFragment);
  }

  /**
   * Uses the same presenter provider as inject(AssignmentListFragment), through a separate
   * injector.
   */
  @Override
  public void inject(AssignmentListByMonthFragment assignmentListByMonthFragment) {
    assignmentListByMonthFragmentMembersInjector.injectMembers(assignmentListByMonthFragment);
  }

  @Override
  public void inject(MonthlyCalendarFragment monthlyCalendarFragment) {
    monthlyCalendarFragmentMembersInjector.injectMembers(monthlyCalendarFragment);
  }

  @Override
  public void inject(TimeSheetFragment timeSheetFragment) {
    timeSheetFragmentMembersInjector.injectMembers(timeSheetFragment);
  }

  @Override
  public void inject(FlightDetailsFragment flightDetailsFragment) {
    flightDetailsFragmentMembersInjector.injectMembers(flightDetailsFragment);
  }

  @Override
  public void inject(AddDeviationDialog addDeviationDialog) {
    addDeviationDialogMembersInjector.injectMembers(addDeviationDialog);
  }

  @Override
  public void inject(PersonalSettingsFragment personalSettingsFragment) {
    personalSettingsFragmentMembersInjector.injectMembers(personalSettingsFragment);
  }

  @Override
  public void inject(NewsListFragment newsListFragment) {
    newsListFragmentMembersInjector.injectMembers(newsListFragment);
  }

  @Override
  public void inject(DeviationListFragment deviationListFragment) {
    deviationListFragmentMembersInjector.injectMembers(deviationListFragment);
  }

  @Override
  public void inject(WeeklyOrDailyViewFragment weeklyOrDailyViewFragment) {
    // The target class is WeeklyOrDailyViewFragment, while its presenter is
    // WeeklyOrDailyCalendarPresenter.
    weeklyOrDailyViewFragmentMembersInjector.injectMembers(weeklyOrDailyViewFragment);
  }

  @Override
  public void inject(HandbookPostFragment handbookPostFragment) {
    handbookPostFragmentMembersInjector.injectMembers(handbookPostFragment);
  }

  /**
   * Shares its presenter source with inject(HandbookPostFragment).
   */
  @Override
  public void inject(HandbookFragment handbookFragment) {
    handbookFragmentMembersInjector.injectMembers(handbookFragment);
  }

  /**
   * Overload for an activity type. Callers holding a FeedbackListActivity pick this method by its
   * static type.
   */
  @Override
  public void inject(FeedbackListActivity feedbackListActivity) {
    feedbackListActivityMembersInjector.injectMembers(feedbackListActivity);
  }

  @Override
  public void inject(BusLogListFragment busLogListFragment) {
    // Last of the fourteen inject overloads. Each overload uses its own injector field.
    busLogListFragmentMembersInjector.injectMembers(busLogListFragment);
  }

  /**
   * Collects inputs before construction. The private constructor means instances come only from
   * DaggerFragmentComponent.builder(), and each setter returns this so calls can be chained.
   */
  public static final class Builder {
    /**
     * Optional. It stays null until networkModule is called, and build replaces null with a new
     * NetworkModule.
     */
    private NetworkModule networkModule;

    /**
     * Required. build refuses to proceed while this is null.
     */
    private ActivityComponent activityComponent;

    private Builder() {}

    /**
     * Example: builder().activityComponent(ac).build() with no networkModule call yields a
     * component whose ApiService comes from a fresh NetworkModule.
     */
    public FragmentComponent build() {
      // The default is written back into the builder. A later build on the same builder therefore
      // reuses that module unless networkModule replaces it.
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      // Checked after the network module is defaulted, so a failed build still leaves the builder
      // holding a default NetworkModule.
      if (activityComponent == null) {
        // The message is the canonical name of ActivityComponent followed by " must be set".
        throw new IllegalStateException(
            ActivityComponent.class.getCanonicalName() + " must be set");
      }
      // Each build call creates a separate component with its own providers and injectors, so one
      // builder can produce several components.
      return new DaggerFragmentComponent(this);
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method
     *     is a no-op.
     */
    @Deprecated
    public Builder fragmentModule(FragmentModule fragmentModule) {
      // The argument is discarded, but a null still throws NullPointerException, so callers cannot
      // pass null here either.
      Preconditions.checkNotNull(fragmentModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      // checkNotNull returns its argument, so a valid module is stored and a null throws
      // NullPointerException instead of silently falling back to the default. If called twice, the
      // last module wins.
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public Builder activityComponent(ActivityComponent activityComponent) {
      // Setting this is what lets build succeed. A null throws NullPointerException immediately
      // rather than later as IllegalStateException.
      this.activityComponent = Preconditions.checkNotNull(activityComponent);
      return this;
    }
  }
}
