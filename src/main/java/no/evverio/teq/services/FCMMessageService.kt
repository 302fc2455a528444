/*
 * Receives Firebase Cloud Messaging pushes and routes each one by its content. A notification
 * payload with a title becomes a system notification that opens HomeActivity. Data with
 * "alarm_title" becomes an alarm: it is stored as JSON, may open AlarmActivity, and plays a
 * looping sound that a 30-second timer stops. Other data posts to EventBus and may fetch
 * assignment details before starting LocationPushService, or may stop that service. The companion
 * object holds one shared MediaPlayer and timer, so each alarm tears down the previous player
 * before it plays.
 */
package no.evverio.teq.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.media.RingtoneManager
import android.net.Uri
import android.os.CountDownTimer

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.orhanobut.logger.Logger

import java.util.Calendar

import no.evverio.teq.R
import no.evverio.teq.base.MyApplication
import no.evverio.teq.features.alarm_notification.AlarmActivity
import no.evverio.teq.features.home.HomeActivity
import no.evverio.teq.injection.modules.NetworkModule
import no.evverio.teq.models.AlarmNotificationModel
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import no.evverio.teq.networkIO.runningTripModel
import no.evverio.teq.utils.context
import no.evverio.teq.utils.parseUtcToDateTimeWithoutT
import no.evverio.teq.utils.getUserSession
import no.evverio.teq.utils.getIsShared
import no.evverio.teq.utils.setIsShared
import no.evverio.teq.utils.setAlarmNotificationModel
import no.evverio.teq.utils.TRIP_STATUS_RUNNING
import no.evverio.teq.utils.TRIP_STATUS_CLOSED

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FCMMessageService : FirebaseMessagingService() {

    companion object {
        /**
         * Shared sound source, reassigned by showAlarmNotification before each play. A
         * cancellation switches it to the cancel sound, and the next alarm sets it back to the
         * bell.
         */
        var audioUri =
            Uri.parse("android.resource://" + context.packageName + "/" + R.raw.bell_sound_b)
        var ringtone: MediaPlayer
        var countDownTimer: CountDownTimer

        /**
         * Runs once when the class is loaded and reads context then, so that context must already
         * be usable.
         */
        init {
            ringtone = MediaPlayer.create(context, audioUri)
            ringtone.isLooping = true

            // Stops the alarm sound after 30 seconds
            countDownTimer = object : CountDownTimer(30 * 1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                }

                // Only stops the player and does not release it; the next alarm's release call
                // frees it.
                override fun onFinish() {
                    ringtone.stop()
                }
            }
        }
    }

    /**
     * The notification part and the data part are handled independently, so a message carrying
     * both produces a system notification and a data action.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage.notification != null) {
            if (remoteMessage.notification!!.title != null) {
                showNotification(remoteMessage.notification!!.title!!)
            }
        }

        if (remoteMessage.data != null) {
            Logger.d(remoteMessage.data)
            // Branch order matters: any message with "alarm_title" is treated as an alarm even if
            // it also has trip keys.
            if (remoteMessage.data.containsKey("alarm_title")) {
                showAlarmNotification(remoteMessage)
            } else if (remoteMessage.data.containsKey("action") && remoteMessage.data.containsKey("sub_trip_id")) {
                val tripId = remoteMessage.data["trip_id"]
                // A missing trip_id posts Pair(1, 0); a non-numeric one throws
                // NumberFormatException out of this method.
                EventBus.getDefault().post(Pair(1, tripId?.toInt() ?: 0))
            } else {
                val vehicleId = remoteMessage.data["vehicle_id"]
                val driverId = remoteMessage.data["driver_id"]
                val tripTourStatus = remoteMessage.data["trip_tour_status"]
                val tripStatus = remoteMessage.data["trip_status"]
                val tripId = remoteMessage.data["trip_id"]?.toInt()
                val tripTypeKeyword = remoteMessage.data["trip_type_keyword"]
                // Posted for every message reaching this branch, whether or not the checks below
                // match.
                EventBus.getDefault().post(0)
                // Tracking starts only when the vehicle matches myVehiclePrimaryKey, the driver
                // matches the session employee and the trip is running. A non-numeric id throws
                // here.
                if (vehicleId != null && Integer.parseInt(vehicleId) == myVehiclePrimaryKey &&
                    driverId != null && Integer.parseInt(driverId) == getUserSession().employeeId &&
                    tripStatus == TRIP_STATUS_RUNNING
                ) {
                    // tripId and tripTypeKeyword are force-unwrapped, so a running trip without
                    // trip_id or trip_type_keyword throws NullPointerException.
                    val assignmentDetails = NetworkModule().provideApiService()
                    assignmentDetails.getAssignmentDetailsForCheckTripStatusByTripId(
                        tripId!!,
                        tripTypeKeyword!!.toLowerCase()
                    )
                        .enqueue(object :
                            Callback<AssignmentDetailsModel> {
                            override fun onFailure(
                                call: Call<AssignmentDetailsModel>?,
                                t: Throwable?
                            ) {
                                Logger.e("Failed")
                            }

                            override fun onResponse(
                                call: Call<AssignmentDetailsModel>?,
                                response: Response<AssignmentDetailsModel>?
                            ) {

                                // A null response or a null body, as with an error status, leaves
                                // state unchanged and starts nothing.
                                val body = response?.body() ?: return
                                setIsShared(body.shared)

                                // The shared flag and runningTripModel are set before the service
                                // is started.
                                runningTripModel = body
                                startLocationUpdateService()

                            }

                        })
                }
                // Unlike the start condition, stopping checks only driver and status, not the
                // vehicle.
                if (driverId != null && Integer.parseInt(driverId) == getUserSession().employeeId
                    && tripStatus == TRIP_STATUS_CLOSED
                ) {
                    stopLocationUpdateService()
                }
            }
        }
    }

    private fun showAlarmNotification(remoteMessage: RemoteMessage) {
        val alarmNotificationModel = AlarmNotificationModel()
        // "0" means a new alarm and any other integer means a cancellation. A missing key fails
        // the String cast and throws.
        if ((remoteMessage.data["alarm_cancelled"] as String).toInt() == 0) {
            //alarm
            Logger.d("Expire at " + remoteMessage.data["expire_datetime"] as String)
            val expireDateTime = Calendar.getInstance()

            expireDateTime.time =
                (remoteMessage.data["expire_datetime"] as String).parseUtcToDateTimeWithoutT()
            // Stored as epoch milliseconds so it can be compared with the current time below.
            alarmNotificationModel.expireDateTime = expireDateTime.timeInMillis

            alarmNotificationModel.alarmComment = remoteMessage.data["alarm_comment"] as String
            alarmNotificationModel.alarmTitle = remoteMessage.data["alarm_title"] as String
            alarmNotificationModel.reportingDateTime = remoteMessage.data["reporting_datetime"] as String
            alarmNotificationModel.garageLocation = remoteMessage.data["garage_location"] as String
            alarmNotificationModel.numberOfDrivers = (remoteMessage.data["number_of_drivers"] as String).toInt()
            alarmNotificationModel.alarmResponseId = (remoteMessage.data["alarm_response_id"] as String).toLong()

            alarmNotificationModel.cancelStatus = "0"
            alarmNotificationModel.showAlarm = true
            // Saved with showAlarm true and cancelStatus "0", so AlarmActivity can read the alarm
            // later even if it is not opened now.
            setAlarmNotificationModel(Gson().toJson(alarmNotificationModel))

            audioUri = Uri.parse("android.resource://" + context.packageName + "/" + R.raw.bell_sound_b)

            try {
                // A null isAppForeground throws on the force-unwrap, and the catch swallows it.
                // The activity is then not opened, but the sound below still plays.
                if (MyApplication.isAppForeground?.get()!!) {
                    if (!AlarmActivity.isNotificationActive) {
                        // An alarm already past expiry does not open the activity; for example,
                        // one expiring at 10:00 and received at 10:01 is skipped here and below.
                        if (alarmNotificationModel.expireDateTime > Calendar.getInstance().timeInMillis)
                            startActivity(Intent(this, AlarmActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            //alarm cancel
            alarmNotificationModel.cancelStatus = "1"
            alarmNotificationModel.showAlarm = true
            alarmNotificationModel.alarmComment = remoteMessage.data["alarm_comment"] as String
            setAlarmNotificationModel(Gson().toJson(alarmNotificationModel))
            audioUri = Uri.parse("android.resource://" + packageName + "/" + R.raw.alarm_cancelled)

            try {
                if (MyApplication.isAppForeground?.get()!!) {

                            if (!AlarmActivity.isCancelActive) {
                                startActivity(Intent(this, AlarmActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            }

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // A cancellation carries no expiry, so its sound plays whenever it arrives.
        if (alarmNotificationModel.cancelStatus != "0" || alarmNotificationModel.expireDateTime > Calendar.getInstance().timeInMillis) {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            try {
                // Unmutes and raises the music stream, where MediaPlayer plays by default, so the
                // alarm is audible. Flag 0 shows no volume UI.
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    100,
                    0
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Cancelling the timer first keeps an old countdown from stopping the new sound. The
            // old player is stopped and released before a new one is built from the current
            // audioUri. The timer then restarts, so each sound stops 30 seconds after it starts.
            countDownTimer.cancel()
            ringtone.stop()
            ringtone.release()
            ringtone = MediaPlayer.create(context, audioUri)
            ringtone.isLooping = true
            ringtone.start()
            countDownTimer.start()
        }
    }

    private fun showNotification(messageBody: String) {
        // One fixed channel id serves as both id and name. Creating a channel that already exists
        // again leaves it as it was.
        val channelId =
            "Driver"

        val notificationBuilder = NotificationCompat.Builder(this, channelId)
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // From Android 8 a notification shows only on a channel that exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT))
        }

        val title = resources.getString(R.string.app_name)

        val intent = Intent(this, HomeActivity::class.java)
        intent.putExtra("disable_pop_up", true)
        // Opens HomeActivity as a fresh task, clearing any existing task for it.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once; Android 12 and later require
        // the mutability flag.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The content intent is set twice with the same value; the second call just overwrites the
        // first.
        notificationBuilder.setContentTitle(title)
            .setAutoCancel(true)
            .setContentText(messageBody)
            .setSmallIcon(R.drawable.oslo_bus_logo)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
            .setContentIntent(pendingIntent)
        // Id 0 is reused, so each new notification replaces the one before it.
        notificationManager.notify(0, notificationBuilder.build())


    }



    /**
     * Stops LocationPushService if it is running. Called when this driver's trip is reported
     * closed.
     */
    fun stopLocationUpdateService() {
        stopService(Intent(baseContext, LocationPushService::class.java))
    }

    fun startLocationUpdateService() {
        // Starting an already running service delivers another start to the same instance rather
        // than creating a second one.
        startService(Intent(baseContext, LocationPushService::class.java))
    }
}
