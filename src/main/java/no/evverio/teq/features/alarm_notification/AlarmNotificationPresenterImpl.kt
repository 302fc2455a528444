/*
 * Sends a status update for an alarm response through ApiService and passes the outcome back to
 * the attached view. The request is subscribed on the IO scheduler and observed on the Android
 * main thread, so the view callbacks run on the UI thread. On success the view shows the server's
 * message; on error the view clears the alarm.
 */
package no.evverio.teq.features.alarm_notification

import android.location.Location

import com.orhanobut.logger.Logger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.Date

import javax.inject.Inject

import no.evverio.teq.base.BasePresenter
import no.evverio.teq.networkIO.ApiService
import no.evverio.teq.utils.convertLocalDateToUtcString

class AlarmNotificationPresenterImpl<V : AlarmNotificationView> @Inject constructor(var apiService: ApiService) : BasePresenter<V>(), AlarmNotificationPresenter<V> {

    override fun updateStatus(status: String, location: Location, estimatedArrival: Date, responseId: Long, reportedTime: Calendar, responseTime: Calendar) {

        // Both timestamp arguments come from the current clock at call time and are converted to
        // UTC strings. The location is sent as "latitude,longitude", for example "59.91,10.75".
        apiService.updateAlarmStatus(
                responseId, status, convertLocalDateToUtcString(Calendar.getInstance().time),
                convertLocalDateToUtcString(Calendar.getInstance().time), "",
                location.latitude.toString() + "," + location.longitude.toString(),
                convertLocalDateToUtcString(estimatedArrival)

        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                Logger.d(response.message)
                // mvpView is null-checked, so a response that arrives after the view detaches is
                // only logged.
                mvpView?.showMessage(response.message)
            }, {
                // On any error, such as a network failure, the view is told to clear the alarm
                // instead of showing a message.
                mvpView?.clearAlarm()
                it.printStackTrace()
            })

    }
}
