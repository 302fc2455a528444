package no.evverio.teq.features.feedback

import android.app.DatePickerDialog
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import me.zhanghai.android.materialratingbar.MaterialRatingBar
import no.evverio.teq.Phone
import no.evverio.teq.R
import no.evverio.teq.customViews.CustomerEmailFeedbackDialog
import no.evverio.teq.features.Driver
import no.evverio.teq.features.assignmentDetailsNormal.AssignmentDetailsNormalActivity
import no.evverio.teq.features.login.LoginActivity
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.getUserSession
import no.evverio.teq.utils.setUserSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    private fun openFeedback(): FeedbackListActivity {
        val home = Driver.home()
        val bar = home.findViewById<MaterialRatingBar>(R.id.ratingBar)
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        val list = Phone.run(home, 8.0) { it is FeedbackListActivity && it.adapter.itemCount > 1 }
        return list as FeedbackListActivity
    }

    /** The rating bar opens the list; paging reaches the 11th row; refresh and filter start again at row 1; comment, review and trip open. */
    @Test
    fun driverReadsFeedbackPagesFiltersAndOpensCommentReviewAndTrip() {
        val screen = openFeedback()
        val list = screen.findViewById<RecyclerView>(R.id.rv_feedback_list)
        // The summary row and the first page of ten
        assertEquals(11, list.adapter!!.itemCount)
        assertTrue(Phone.texts(screen).contains("4.17"))

        // The driver has 11 feedback rows: the 11th comes with the next page
        Driver.scrollToEnd(screen, list)
        Phone.run(screen, 5.0) { list.adapter!!.itemCount == 12 }
        assertEquals(12, list.adapter!!.itemCount)

        // A pull starts again from the first page; so does a search for the same days
        Driver.pullToRefresh(screen.findViewById(R.id.layout_refresh_feedback_list))
        Phone.run(screen, 5.0) { list.adapter!!.itemCount == 11 }
        assertEquals(11, list.adapter!!.itemCount)
        Driver.scrollToEnd(screen, list)
        Phone.run(screen, 5.0) { list.adapter!!.itemCount == 12 }
        Driver.tap(screen.findViewById<View>(R.id.searchButton))
        Phone.run(screen, 5.0) { list.adapter!!.itemCount > 1 }
        assertEquals(11, list.adapter!!.itemCount)

        // An sms row's icon shows its comment; the e-mail row's icon its review
        val rows = screen.feedbackList
        val sms = rows.indexOfFirst { it.type == "sms" && it.comment.isNotEmpty() }
        list.scrollToPosition(sms)
        Phone.run(screen, 0.2)
        Driver.tap(list.findViewHolderForAdapterPosition(sms)!!.itemView.findViewById<View>(R.id.pocCommentImageView))
        val comment = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(rows[sms].comment, comment.findViewById<TextView>(android.R.id.message)!!.text.toString())
        comment.dismiss()

        val email = rows.indexOfFirst { it.type == "email" }
        list.scrollToPosition(email)
        Phone.run(screen, 0.2)
        Driver.tap(list.findViewHolderForAdapterPosition(email)!!.itemView.findViewById<View>(R.id.pocCommentImageView))
        Phone.run(screen, 5.0) { screen.supportFragmentManager.fragments.any { it is CustomerEmailFeedbackDialog } }
        val review = screen.supportFragmentManager.fragments.filterIsInstance<CustomerEmailFeedbackDialog>().single()
        assertEquals(rows[email].gen_tid, review.requireView().findViewById<TextView>(R.id.tripIdTextView).text.toString())
        review.dismiss()

        // The trip id opens the trip
        Driver.tap(list.findViewHolderForAdapterPosition(email)!!.itemView.findViewById<View>(R.id.tripIdTextView))
        val trip = Phone.run(screen, 5.0) { it is AssignmentDetailsNormalActivity }
        assertEquals(rows[email].trip_id, trip.intent.getIntExtra(AppHelper.TRIP_ID, 0))
    }

    /** The date pickers keep the range in order: the end not before the start nor after today, the start not after the end. */
    @Test
    fun datePickersLimitTheRange() {
        val screen = openFeedback()
        val end = Calendar.getInstance()
        Driver.tap(screen.findViewById<View>(R.id.endingDatePickerButton))
        val endPicker = ShadowDialog.getLatestDialog() as DatePickerDialog
        assertEquals(screen.startingCalendar.timeInMillis, endPicker.datePicker.minDate)
        assertTrue(endPicker.datePicker.maxDate >= end.timeInMillis)
        // Picking an earlier end day shows it on the button and caps the start picker there
        end.add(Calendar.DAY_OF_MONTH, -1)
        endPicker.updateDate(end[Calendar.YEAR], end[Calendar.MONTH], end[Calendar.DAY_OF_MONTH])
        Driver.tap(endPicker.getButton(DatePickerDialog.BUTTON_POSITIVE))
        assertEquals(String.format("%02d.%02d.%d", end[Calendar.DAY_OF_MONTH], end[Calendar.MONTH] + 1, end[Calendar.YEAR]),
                screen.findViewById<TextView>(R.id.endingDatePickerButton).text.toString())
        Driver.tap(screen.findViewById<View>(R.id.startingDatePickerButton))
        val startPicker = ShadowDialog.getLatestDialog() as DatePickerDialog
        assertEquals(screen.endingCalendar.timeInMillis, startPicker.datePicker.maxDate)
    }

    /** A session the server no longer accepts sends the driver from the feedback list to log in. */
    @Test
    fun anExpiredSessionSendsTheDriverToLogIn() {
        val home = Driver.home()
        setUserSession(getUserSession().apply { token = "expired" })
        val bar = home.findViewById<MaterialRatingBar>(R.id.ratingBar)
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertTrue(Phone.run(home, 8.0) { it is LoginActivity } is LoginActivity)
    }
}
