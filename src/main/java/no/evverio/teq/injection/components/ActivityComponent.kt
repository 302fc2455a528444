/*
 * Declares the activity-level Dagger graph. It draws on the provision methods of
 * ApplicationComponent and on bindings from ActivityModule and NetworkModule, and it fills the
 * @Inject members of each listed activity. Building an instance needs an ApplicationComponent, and
 * an activity's injected fields stay unset until the matching inject is called.
 */
package no.evverio.teq.injection.components

import dagger.Component

import no.evverio.teq.features.alarm_notification.AlarmActivity
import no.evverio.teq.features.assignmentDetailsFixed.FixedAssignmentDetailsActivity
import no.evverio.teq.features.assignmentDetailsNormal.AssignmentDetailsNormalActivity
import no.evverio.teq.features.calendar.absent_or_availabity.AbsentOrAvailabiltyActivity
import no.evverio.teq.features.calendar.assignList.CalenderAssignListActivity
import no.evverio.teq.features.createBusLog.CreateBusLogActivity
import no.evverio.teq.features.deviation.addDeviation.AddDeviationActivity
import no.evverio.teq.features.displayAttachedFile.DisplayAttachedFileActivity
import no.evverio.teq.features.feedback.FeedbackListActivity
import no.evverio.teq.features.handBook.FilteredHandbookListActivity
import no.evverio.teq.features.home.HomeActivity
import no.evverio.teq.features.login.LoginActivity
import no.evverio.teq.features.news.details.NewsDetailsActivity
import no.evverio.teq.features.timeSheet.createTimeSheet.CreateTimeSheetActivity
import no.evverio.teq.features.timeSheet.details.TimeSheetDetailsActivity
import no.evverio.teq.injection.annotation.PerActivity
import no.evverio.teq.injection.modules.ActivityModule
import no.evverio.teq.injection.modules.NetworkModule

@PerActivity
@Component(dependencies = arrayOf(ApplicationComponent::class), modules = arrayOf(ActivityModule::class, NetworkModule::class))
interface ActivityComponent {

    /**
     * Dagger picks the overload by the argument's static type and injects only members visible on
     * that type, so every activity needs its own method here.
     */
    fun inject(alarmActivity: AlarmActivity)

    fun inject(fixturesAssignmentActivity: FixedAssignmentDetailsActivity)

    fun inject(assignmentDetailsNormalActivity: AssignmentDetailsNormalActivity)

    fun inject(createEditAvailabilityActivity: AbsentOrAvailabiltyActivity)

    fun inject(assignListActivity: CalenderAssignListActivity)

    fun inject(createEditBusLogActivity: CreateBusLogActivity)

    fun inject(addDeviationActivity: AddDeviationActivity)

    fun inject(displayAttachedFile: DisplayAttachedFileActivity)

    fun inject(feedbackListActivity:FeedbackListActivity)

    fun inject(filteredHandbookListActivity: FilteredHandbookListActivity)

    fun inject(homeActivity: HomeActivity)

    fun inject(loginActivity: LoginActivity)

    fun inject(newsDetailsActivity: NewsDetailsActivity)

    fun inject(createTimeSheetActivity: CreateTimeSheetActivity)

    fun inject(timeSheetDetailsActivity: TimeSheetDetailsActivity)

}
