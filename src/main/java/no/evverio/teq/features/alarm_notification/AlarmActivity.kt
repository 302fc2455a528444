/*
 * Shows an incoming alarm and lets the user accept it with an estimated arrival time or reject it,
 * then reports that choice with the current location through the injected presenter. onCreate
 * reads the stored AlarmNotificationModel: a cancelStatus of "0" shows accept and reject controls
 * and starts the location permission request, while any other value shows only an OK button that
 * clears the stored alarm. Each report goes through subscribeToLocation, which takes one location
 * fix, or a new Location without a fix, and hands it with the current status to updateAlarmStatus.
 * The presenter answers through showMessage or clearAlarm, which close the screen.
 */
package no.evverio.teq.features.alarm_notification

import android.Manifest
import android.app.TimePickerDialog
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.orhanobut.logger.Logger
import io.reactivex.observers.DisposableObserver
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_alarm.*
import no.evverio.teq.LocationHandler
import no.evverio.teq.R
import no.evverio.teq.base.BaseActivity
import no.evverio.teq.models.AlarmNotificationModel
import no.evverio.teq.services.FCMMessageService
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.PersistData
import no.evverio.teq.utils.clearAlarmNotification
import no.evverio.teq.utils.getAlarmNotificationModel
import org.jetbrains.anko.sdk25.coroutines.onClick

class AlarmActivity: BaseActivity(), AlarmNotificationView {
    companion object {
        /**
         * Process-wide flags recording whether an active alarm or a cancel notice is on screen;
         * onCreate and showMessage set them, and onStop clears only isNotificationActive.
         */
        var isNotificationActive: Boolean = false
        var isCancelActive: Boolean = false
        const val ACCEPTED = "accepted"
        const val REJECTED = "rejected"
    }

    @Inject
    lateinit var presenter: AlarmNotificationPresenterImpl<AlarmNotificationView>
    lateinit var alarmNotification: AlarmNotificationModel

    /**
     * Starts as "seen", and the permission callback calls subscribeToLocation before any button
     * press, so the first report carries "seen"; the buttons switch it to ACCEPTED or REJECTED.
     */
    var currentStatus = "seen"
    /**
     * Only overwritten on submit; a rejection sends the time this activity was created.
     */
    var estimatedArrival: Date = Date()
    var reportedTime: Calendar = Calendar.getInstance()
    var responseTime: Calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alarm)
        this.title = ""
        // Injection has to come before attachView and before any presenter call made by the
        // handlers below.
        activityComponent.inject(this)
        presenter.attachView(this)

        alarmNotification = getAlarmNotificationModel()

        if (alarmNotification.cancelStatus == "0") {
            isNotificationActive = true
            isCancelActive = false
            messageTextView.text = alarmNotification.alarmComment

            askForLocationPermission()

            // Rejecting needs no arrival time, so the status is reported at once.
            cancelButton.onClick {
                FCMMessageService.ringtone.stop()
                currentStatus = REJECTED
                subscribeToLocation()
            }

            // Accepting only reveals the time picker and submit button; nothing is sent until
            // submit is pressed.
            acceptButton.onClick {
                FCMMessageService.ringtone.stop()
                timeTextView.visibility = View.VISIBLE
                acceptButton.visibility = View.INVISIBLE
                submitButton.visibility = View.VISIBLE
                cancelButton.text = resources.getString(R.string.cancel)
            }

            timeTextView.onClick { pickTime() }

            submitButton.onClick {
                if (timeTextView.text.isNotEmpty()) {
                    // The label still showing its placeholder means no time was picked, which gets
                    // the same toast as an empty label.
                    if (timeTextView.text != resources.getString(R.string.select_time_to_reach_at_garage)) {
                        estimatedArrival = reportedTime.time
                        currentStatus = ACCEPTED
                        subscribeToLocation()
                    } else {
                        Toast.makeText(this@AlarmActivity, "Enter duration to reach", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@AlarmActivity, "Enter duration to reach", Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            isNotificationActive = false
            isCancelActive = true
            messageTextView.text = alarmNotification.alarmComment

            okButton.visibility = View.VISIBLE
            submitButton.visibility = View.INVISIBLE
            cancelButton.visibility = View.INVISIBLE
            acceptButton.visibility = View.INVISIBLE
            acceptCancelButtonDivider.visibility = View.INVISIBLE

            cancelButton.onClick {
                clearAlarmNotification()
                finish()
            }

            okButton.onClick {
                clearAlarmNotification()
                finish()
            }
        }
    }

    override fun updateAlarmStatus(status: String, location: Location) {
        // Forwards the arrival estimate, both calendars and the alarm's response id along with the
        // status and location.
        presenter.updateStatus(status, location, estimatedArrival, alarmNotification.alarmResponseId, reportedTime, responseTime)
    }

    override fun clearAlarm() {
        clearAlarmNotification()

        Toast.makeText(this, "You are not registered for this situation", Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun showMessage(message: String) {
        // A reply of at most one character counts as success; with currentStatus still "seen"
        // neither branch runs and the screen stays open.
        if (message.length <= 1) {
            if (currentStatus == ACCEPTED) {
                clearAlarmNotification()

                val string = getString(R.string.alarm_accept_successful)
                Toast.makeText(this, string, Toast.LENGTH_SHORT).show()

                finish()
            } else if (currentStatus == REJECTED) {
                clearAlarmNotification()

                val string = getString(R.string.alarm_reject_successful)
                Toast.makeText(this, string, Toast.LENGTH_SHORT).show()

                finish()
            }
        } else {
            // A longer reply is shown in place of the alarm text, leaving only the OK button,
            // which closes the screen.
            isNotificationActive = false
            isCancelActive = false
            messageTextView.text = message

            okButton.visibility = View.VISIBLE
            submitButton.visibility = View.INVISIBLE
            cancelButton.visibility = View.INVISIBLE
            acceptButton.visibility = View.INVISIBLE
            acceptCancelButtonDivider.visibility = View.INVISIBLE
            timeTextView.visibility = View.GONE

            okButton.onClick {
                clearAlarmNotification()
                finish()
            }
        }
    }

    /**
     * Every permission and settings outcome ends in subscribeToLocation, so a status report is
     * sent either way; hasLocationPermistion only decides whether a real fix is requested. An
     * exception thrown while asking is logged and sends no report.
     */
    private fun askForLocationPermission() {
        try {
            askPermission(Manifest.permission.ACCESS_FINE_LOCATION
                    , Manifest.permission.ACCESS_COARSE_LOCATION
                    ) {
                if (it.isAccepted) {
                    val builder = LocationSettingsRequest.Builder().addLocationRequest(LocationHandler.createLocationRequest())
                    val result = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())

                    result.addOnSuccessListener {
                        val state = it.locationSettingsStates

                        // Even with settings satisfied, a fix is requested only when GPS is
                        // usable, although locationEnable is set true regardless.
                        hasLocationPermistion = state.isGpsUsable

                        AppHelper.locationEnable = true

                        subscribeToLocation()
                    }

                    result.addOnFailureListener {
                        Logger.e("Location settings Error:  " + it.message)

                        hasLocationPermistion = false

                        AppHelper.locationEnable = false

                        showErrorMessage(getResourceText(R.string.permission_required_location))

                        subscribeToLocation()
                    }
                } else {
                    hasLocationPermistion = false

                    AppHelper.locationEnable = false

                    showErrorMessage("Location permission denied")

                    subscribeToLocation()
                }
            }.onDeclined {
                Logger.e("Location permission denied:  " + it.denied)

                hasLocationPermistion = false

                AppHelper.locationEnable = false

                showErrorMessage("Location permission denied")

                subscribeToLocation()
            }
        } catch (e: Exception) {
            Logger.e("Permission Error:  " + e.message)
        }
    }

    /**
     * Back does nothing, so the screen closes only through the finish calls in the handlers.
     */
    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }

    override fun onStop() {
        super.onStop()
        isNotificationActive = false
    }

    private fun pickTime() {
        TimePickerDialog(this, getTimePickerListener(), Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true).show()
    }

    /**
     * cal is read once when the listener is built, in pickTime. A picked time earlier than that
     * moment moves to the next day: at 22:30, picking 06:15 gives 6 < 22 so tomorrow 06:15, while
     * 22:45 stays today. The lenient Calendar rolls day 31 plus one into the next month.
     */
    private fun getTimePickerListener(): TimePickerDialog.OnTimeSetListener {
        val cal = Calendar.getInstance()
        return TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            if (hourOfDay < cal.get(Calendar.HOUR_OF_DAY)
                || (hourOfDay == cal.get(Calendar.HOUR_OF_DAY) && minute < cal.get(Calendar.MINUTE)))
            {
                cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1)
            }
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay)
            cal.set(Calendar.MINUTE, minute)
            // reportedTime holds the picked arrival time; responseTime holds when it was confirmed.
            reportedTime = cal
            responseTime = Calendar.getInstance()
            // Not zero-padded, so 06:05 shows as "6:5"; any picked time makes the label differ
            // from the placeholder that submit checks for.
            timeTextView.text = hourOfDay.toString() + ":" + minute.toString()
        }
    }

    internal fun subscribeToLocation() {
        // Captured now so the report uses the status at subscription time, not any later value of
        // currentStatus.
        val status = currentStatus
        if (hasLocationPermistion) {
            val observer = object : DisposableObserver<Location>() {
                override fun onComplete() {

                }

                override fun onNext(location: Location) {
                    PersistData.setStringData(this@AlarmActivity, AppHelper.gpsLastLat, "" + location.latitude)
                    PersistData.setStringData(this@AlarmActivity, AppHelper.gpsLastLng, "" + location.longitude)

                    // Set the GPS enable Flag in AppHelper
                    AppHelper.isGPSEnable = true

                    updateAlarmStatus(status, location)

                    // Disposing after the first fix limits each subscription to one report.
                    dispose()
                }

                // A failed fix still sends the status, with a new Location that has no fix set.
                override fun onError(e: Throwable) {
                    AppHelper.isGPSEnable = false

                    val location = Location("")

                    updateAlarmStatus(status, location)
                }
            }

            LocationHandler.getInstance().getCurrentLocation().subscribe(observer)
        } else {
            AppHelper.isGPSEnable = false

            val location = Location("")

            // Without permission the status is reported straight away, with no fix.
            updateAlarmStatus(currentStatus, location)
        }
    }

}
