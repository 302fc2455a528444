/*
 * Declares the fragment-level Dagger graph. It depends on ActivityComponent, adds bindings from
 * FragmentModule and NetworkModule, and fills the @Inject members of the listed fragments, dialog
 * and activity. Building an instance needs an ActivityComponent, and a fragment's injected fields
 * stay unset until the matching inject is called.
 */
package no.evverio.teq.injection.components

import dagger.Component

import no.evverio.teq.features.assignment.AssignmentListByMonthFragment
import no.evverio.teq.features.assignment.AssignmentListFragment
import no.evverio.teq.features.assignmentDetailsNormal.addDeviation.AddDeviationDialog
import no.evverio.teq.features.assignmentDetailsNormal.flightDetails.FlightDetailsFragment
import no.evverio.teq.features.busLog.BusLogListFragment
import no.evverio.teq.features.calendar.monthlyCalendar.MonthlyCalendarFragment
import no.evverio.teq.features.calendar.weekly_or_dailyview.WeeklyOrDailyViewFragment
import no.evverio.teq.features.deviation.DeviationListFragment
import no.evverio.teq.features.feedback.FeedbackListActivity
import no.evverio.teq.features.handBook.HandbookFragment
import no.evverio.teq.features.handBook.HandbookPostFragment
import no.evverio.teq.features.news.NewsListFragment
import no.evverio.teq.features.settings.personalInformation.PersonalSettingsFragment
import no.evverio.teq.features.timeSheet.TimeSheetFragment
import no.evverio.teq.injection.annotation.PerFragment
import no.evverio.teq.injection.modules.FragmentModule
import no.evverio.teq.injection.modules.NetworkModule

/**
 * A binding from the parent graphs reaches this one only through a provision method on
 * ActivityComponent, which declares none. So everything injected here must come from
 * FragmentModule and NetworkModule. NetworkModule is installed here as well as in
 * ActivityComponent, so this graph provides its bindings itself, apart from the activity's.
 */
@PerFragment
@Component(dependencies = arrayOf(ActivityComponent::class), modules = arrayOf(FragmentModule::class, NetworkModule::class))
interface FragmentComponent {
    /**
     * As in ActivityComponent, each overload serves the one class named by its parameter type.
     */
    fun inject( assignmentListByMonthFragment: AssignmentListByMonthFragment)
    fun inject( assignmentListFragment: AssignmentListFragment)
    fun inject( addDeviationDialog: AddDeviationDialog)
    fun inject(flightDetailsFragment: FlightDetailsFragment)
    fun inject( fragment: BusLogListFragment)
    fun inject(monthlyCalendarFragment: MonthlyCalendarFragment)
    fun inject( fragment: WeeklyOrDailyViewFragment)
    fun inject( fragment: DeviationListFragment)
    fun inject(fragment: FeedbackListActivity)
    fun inject(handbookFagment: HandbookFragment)
    fun inject(handbookFragment: HandbookPostFragment)
    fun inject(newsListFragment: NewsListFragment)
    fun inject(personalSettingsFragment: PersonalSettingsFragment)
    fun inject(timeSheetFragment: TimeSheetFragment)
}
