/*
 * Publishes the device's GPS fixes for the running trip to Firestore. pushDataInFirebase is the
 * entry point. It needs runningTripModel to be set and to have a non-empty current trip point. It
 * stores the coordinates in user state, then writes a history point and a per-vehicle realtime
 * document. The realtime document carries a marker image chosen from trip status, alarm type, tour
 * status and delay, plus a heading measured against previousLocation. Shared trips get copies
 * under the host domain, and trips that carry their own project credentials also write to a second
 * Firebase app. All writes are asynchronous, and failures are only logged.
 * deleteHostSharedDataFromFirebase clears the shared document and runningTripModel.
 */
package no.evverio.teq.utils

import android.location.Location
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.orhanobut.logger.Logger
import java.util.Calendar
import java.util.Date
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.networkIO.*

fun pushDataInFirebase(location: Location)
{
    Logger.d("push data in firebase start....")

    // Both guards return before anything is written, so the insert functions called below can
    // dereference runningTripModel with !! without a null check of their own.
    if (runningTripModel == null)
    {
        Logger.d("running trip model   ==   null")
        return
    }

    if (runningTripModel!!.getCurrentTripPoint().isEmpty()) {
        Logger.d("current trip tour statis : ${runningTripModel!!.tourStatus}  ==  point is empty")
        return
    }
    // The catch only sees exceptions thrown synchronously, such as a !! on a null trip field while
    // the colour is chosen; Firestore write failures arrive later in the failure listeners
    // instead.
    try
    {
        // The coordinates are saved as strings in user state before either write starts, so they
        // are updated even if a later step throws.
        setUserCurrentLat(location.latitude.toString())
        setUserCurrentLng(location.longitude.toString())

        insertGpsLocationInFirebase(location)
        insertRealTimeLocationInFirebase(location)


        Logger.d("push data in firebase finished..")
    }
    catch (e: Exception)
    {
        Logger.e("push data in firebase Error:  ${e.message}")
    }
}

/**
 * Appends one history point under the path databaseName_GPSData / trip name / current trip point /
 * millisecond timestamp, using set. Two fixes in the same millisecond share one document, so the
 * later one replaces the earlier.
 */
fun insertGpsLocationInFirebase(location: Location)
{

    val dataMap: HashMap<String, Any?> = hashMapOf()
    dataMap.put("deviceId", myDeviceId)
    dataMap.put("driverId", getUserSession().employeeId)
    dataMap.put("latitude", location.latitude)
    dataMap.put("longitude", location.longitude)
    dataMap.put("vehicleId", myVehiclePrimaryKey)

    // The timestamp is read once so the own-domain write and the shared-host write use the same
    // document id.
    val timeStamp = Calendar.getInstance().timeInMillis
    val currentTripPoint = runningTripModel!!.getCurrentTripPoint()
    Logger.d("trip current point    ==     $currentTripPoint")

    FirebaseFirestore.getInstance().collection(getUserSession().databaseName + "_GPSData").document(runningTripModel!!.name).collection(currentTripPoint)
            .document("$timeStamp").set(dataMap).addOnSuccessListener {

            }
            .addOnFailureListener { e -> Logger.e("Firebase location insert failed Error:    ${e.message}") }

    // For shared trips the same map is written under the host domain, keyed by hostGenTid instead
    // of the trip name.
    if (getIsShared())
    {

        FirebaseFirestore.getInstance().collection(getHostDomain() + "_GPSData").document(runningTripModel!!.hostGenTid).collection(currentTripPoint)
                .document("$timeStamp").set(dataMap).addOnSuccessListener {

                    Logger.d("Firebase location insert ${location.latitude} , ${location.longitude}  into $timeStamp   trip_point  ${currentTripPoint}")

                    Logger.d("Firebase location inserted successfully")
                }
                .addOnFailureListener { e -> Logger.e("Firebase location insert failed Error:    ${e.message}") }
    }

}

/**
 * Builds one snapshot document per vehicle, and set replaces any earlier content, so the
 * collection holds only each vehicle's latest state. Must run after pushDataInFirebase's checks,
 * because every field read uses !!.
 */
fun insertRealTimeLocationInFirebase(location: Location)
{

    val dataMap: HashMap<String, Any?> = hashMapOf()

    // Trip Color Settings   --------------------  START

    //Closed
    val tripColor = if (runningTripModel!!.tripStatus!!.toLowerCase() == TRIP_STATUS_CLOSED)
    {
        "closed.png"
    }

    //Alarm
    else if (runningTripModel!!.alarmType!!.toLowerCase() == "warning")
    {
        "warning.png"
    }

    //Empty Trip
    else if (runningTripModel!!.tourStatus!!.isEmpty())
    {
        "warning.png"
    }

    //Aborted
    else if (runningTripModel!!.tourStatus!!.toLowerCase() == "aborted")
    {
        "warning.png"
    }

    //Alarm
    else if (runningTripModel!!.alarmType!!.toLowerCase() == "alarm")
    {
        "alarm.png"
    }

    //Cancelled
    else if (runningTripModel!!.tourStatus!!.toLowerCase() == "cancelled")
    {
        "alarm.png"
    }

    //Planning
    else if (runningTripModel!!.tripStatus!!.toLowerCase() == "planning")
    {
        "planning.png"
    }

    //Pending
    else if (runningTripModel!!.tripStatus!!.toLowerCase() == "pending")
    {
        "pending.png"
    }

    //Waiting
    else if (runningTripModel!!.tripStatus!!.toLowerCase() == "waiting")
    {
        "waiting.png"
    }

    //Running
    else if (runningTripModel!!.tripStatus!!.toLowerCase() == "running")
    {
        "running.png"
    }

    else
    {
        "closed.png"
    }

    // In the chain above the first match wins: a closed trip status, then a warning alarm, then an
    // empty or aborted tour, an alarm, a cancelled tour, then planning, pending, waiting and
    // running. Anything unmatched gets closed.png. A null in any field it reaches throws, and then
    // no document is written.
    dataMap.put("color", tripColor)


    if (runningTripModel != null)
    {

        // Point "D" forces closed.png. For non-fixed trips at other points, the colour from the
        // chain is always replaced by the delay-based one below.
        if (runningTripModel!!.getCurrentTripPoint() == "D")
        {
            dataMap.put("color", "closed.png")
        }

        else
        {

            // trip type is not fixed: colour by delay against the planned time
            if (runningTripModel!!.tripType!!.toLowerCase() != TRIP_TYPE_FIXED)
            {

                // Starts at 0, so a tour status that matches no branch ends up as running.png.
                var timeDifferenceInMinutes = 0

                when (runningTripModel!!.tourStatus)
                {
                    TRIP_TOUR_STARTED ->
                    {
                        // Each branch passes the stage's actual time first and its planned time
                        // second; a null on either side throws.
                        timeDifferenceInMinutes = getTimeDifferenceInMinutes(runningTripModel!!.actualWithdrawalTime!!, runningTripModel!!.plannedWithdrawalTime!!)
                    }

                    TRIP_TOUR_ARRIVED_TO_CUSTOMER ->
                    {
                        timeDifferenceInMinutes = getTimeDifferenceInMinutes(runningTripModel!!.actualStartArrivalTime!!, runningTripModel!!.plannedStartArrivalTime!!)
                    }

                    TRIP_TOUR_PICKED_UP_CUSTOMER ->
                    {
                        timeDifferenceInMinutes = getTimeDifferenceInMinutes(runningTripModel!!.actualStartDepartureTime!!, runningTripModel!!.plannedStartDepartureTime!!)
                    }

                    TRIP_TOUR_MID_STOP ->
                    {
                        timeDifferenceInMinutes = getTimeDifferenceInMinutes(runningTripModel!!.actual_stop_mid_trip_time!!, runningTripModel!!.stop_mid_trip_time!!)
                    }

                    TRIP_TOUR_MID_START ->
                    {
                        timeDifferenceInMinutes = getTimeDifferenceInMinutes(runningTripModel!!.actual_restart_mid_trip_time!!, runningTripModel!!.restart_mid_trip_time!!)
                    }

                    TRIP_TOUR_REACHED_AT_DESTINATION ->
                    {
                        // At the destination the current time is compared with the planned end
                        // arrival, not a stored actual time.
                        timeDifferenceInMinutes = getTimeDifferenceInMinutes(Date(), runningTripModel!!.plannedEndArrivalTime!!)
                    }

                    TRIP_TOUR_BACK_TO_GARAGE ->
                    {
                        timeDifferenceInMinutes = getTimeDifferenceInMinutes(runningTripModel!!.actualEndDepartureTime!!, runningTripModel!!.plannedEndDepartureTime!!)
                    }

                    TRIP_TOUR_REACHED_AT_GARAGE ->
                    {
                        timeDifferenceInMinutes = -1  //for closed color
                    }
                }

                // Thresholds are inclusive. For example, 20 or 15 minutes gives alarm.png, 7 or 5
                // gives warning.png, and 4, 0 or a negative value other than -1 gives running.png.
                if (timeDifferenceInMinutes == -1)
                {
                    dataMap.put("color", "closed.png")
                }
                else if (timeDifferenceInMinutes >= 15)
                {
                    dataMap.put("color", "alarm.png")
                }
                else if (timeDifferenceInMinutes >= 5)
                {
                    dataMap.put("color", "warning.png")
                }
                else
                {
                    dataMap.put("color", "running.png")
                }


            }
        }

    }

    // Trip Color Settings   --------------------  END

    Logger.d("Trip Color:  ${dataMap.get("color")}")


    dataMap.put("gps_reading", AppHelper.isGPSEnable)
    dataMap.put("device_id", myDeviceId)
    dataMap.put("driver_id", getUserSession().employeeId)
    dataMap.put("driver_mobile", getUserSession().mobilePhone)
    dataMap.put("driver_name", getUserSession().name)
    dataMap.put("is_external", runningTripModel!!.isExternal)
    dataMap.put("is_internal", runningTripModel!!.isInternal)
    dataMap.put("is_rental", runningTripModel!!.isRental)
    dataMap.put("latitude", location.latitude)
    dataMap.put("longitude", location.longitude)
    dataMap.put("partner_id", runningTripModel!!.customerId)
    dataMap.put("point", runningTripModel!!.getCurrentTripPoint())

    // shift_name is left out of the map when shift is empty, and since set replaces the document,
    // no older value remains.
    if (runningTripModel!!.shift != "") dataMap.put("shift_name", runningTripModel!!.shift)
    // On the first fix previousLocation is set to the current location, so the bearing is taken
    // from a point to itself. Then deltaLon is 0, x and y are both 0, atan2 returns 0, and the
    // angle is (0+450)%360-90 = 0.
    dataMap.put("rotation_angle", calculateRotationAngle(location, if (previousLocation == null)
    {
        previousLocation = location
        previousLocation!!
    }
    else
    {
        previousLocation!!
    }))
    dataMap.put("trip_id", runningTripModel!!.name)
    dataMap.put("trip_type_keyword", runningTripModel!!.tripType)

    dataMap.put("vehicle_id", myVehicleId)


    //logic for sending custom_id by tour status on fixed trips
    if (runningTripModel!!.tripType!!.toLowerCase() == TRIP_TYPE_FIXED.toLowerCase())
    {

        val customId = if (
                        runningTripModel!!.tourStatus!!.toLowerCase() == TRIP_TOUR_BACK_TO_GARAGE.toLowerCase() ||
                        runningTripModel!!.tourStatus!!.toLowerCase() == TRIP_TOUR_REACHED_AT_GARAGE.toLowerCase()
        )
        {
            "N/A"
        }
        else
        {
            getCurrentCustomId(runningTripModel?.detailsList)
        }

        dataMap.put("custom_id", customId)
    }




    // The document id is vehicleId.toString(), so each fix overwrites the same vehicle document.
    FirebaseFirestore.getInstance().collection("${getUserSession().databaseName}_RealtimeData").document(runningTripModel!!.vehicleId.toString()).set(dataMap)
            .addOnSuccessListener {
            }
            .addOnFailureListener { e -> Logger.e("Firebase Realtime Data insert Error:  ${e.message}") }


    //insert realtime data in the company's own firestore
    insertRealTimeLocationInSecondFirestore(HashMap(dataMap))

    // The copy for the second store was made just above, before vehicle_id and trip_id are
    // overwritten here. The company store therefore keeps the original ids, and only the host's
    // shared document gets the target domain prefix and hostGenTid.
    if (getIsShared())
    {

        dataMap.put("vehicle_id", getTargetDomainPrefix())
        dataMap.put("trip_id", getHostGenTid())
        FirebaseFirestore.getInstance().collection("${getHostDomain()}_SharedData").document(runningTripModel!!.hostGenTid.toString()).set(dataMap)
                .addOnSuccessListener {
                    Logger.d("Firebase Realtime Data inserted")
                }
                .addOnFailureListener { e -> Logger.e("Firebase Realtime Data insert Error:  ${e.message}") }
    }

}


/**
 * Runs only when apiKey, androidAppId, projectId and dbName are all non-null. It first tries to
 * create an app named "Second app" from these credentials. Once that name exists, initializeApp
 * throws, and the catch reuses the existing app, so the options from the first successful call
 * stay in use.
 */
fun insertRealTimeLocationInSecondFirestore(data: HashMap<String, Any?>)
{
    if(runningTripModel?.apiKey !=null && runningTripModel?.androidAppId !=null && runningTripModel?.projectId !=null && runningTripModel?.dbName !=null)
    {

        var appTwoFirestore: FirebaseFirestore? = null

        try
        {
            val options = FirebaseOptions.Builder()
                    .setApplicationId(runningTripModel?.androidAppId!!)
                    .setApiKey(runningTripModel?.apiKey!!)
                    .setProjectId(runningTripModel?.projectId!!)
                    .build()

            appTwoFirestore = FirebaseFirestore.getInstance(FirebaseApp.initializeApp(context, options, "Second app"))

        }
        catch (e: Exception)
        {

            appTwoFirestore = FirebaseFirestore.getInstance(FirebaseApp.getInstance("Second app"))
        }

        // Signs in anonymously on every call. The write happens only after sign-in succeeds, and a
        // sign-in failure is just printed.
        FirebaseAuth.getInstance(FirebaseApp.getInstance("Second app")).signInAnonymously()
                .addOnSuccessListener {


                    Logger.d("anonym success")


                    appTwoFirestore!!.collection("${runningTripModel?.dbName!!}_RealtimeData").document(runningTripModel!!.vehicleId.toString()).set(data)
                            .addOnSuccessListener {
                                Logger.d("Firebase Realtime Data inserted for company")
                            }
                            .addOnFailureListener { e -> Logger.e("Firebase Realtime Data insert Error:  ${e.message}") }


                }
                .addOnFailureListener { e -> e.printStackTrace() }


    }

}



/**
 * Walks the whole list and keeps the customId of the last detail whose trip_status equals the
 * started status, ignoring case. For example, statuses started, arrived, started return the third
 * detail's id. A null or empty list, or no match, gives "N/A"; a null trip_status throws.
 */
fun getCurrentCustomId(detailsList: List<AssignmentDetailsModel.Details>?):String
{

    var currentCustomerID = "N/A"


    detailsList?.forEach {

            if(it.trip_status!!.toLowerCase() == TRIP_TOUR_STARTED.toLowerCase())
            {
                currentCustomerID = it.customId
            }

    }

    return currentCustomerID

}



/**
 * The atan2 result lies in (-180, 180] degrees. Adding 450 and taking %360 maps it to [0, 360),
 * and subtracting 90 gives [-90, 270). For a move due north along one meridian, x = sin(prevLat -
 * destLat) is negative and y is 0, so the bearing is -90, which gives (360%360)-90 = -90.
 */
fun calculateRotationAngle(location: Location, prevLocation: Location): Double
{
    var destLat = degreesToRadians(location.latitude)
    var destLon = degreesToRadians(location.longitude)
    var prevLat = degreesToRadians(prevLocation.latitude)
    var deltaLon = destLon - degreesToRadians(prevLocation.longitude)
    var y = Math.sin(deltaLon) * Math.cos(prevLat)
    var x = Math.cos(destLat) * Math.sin(prevLat) - Math.sin(destLat) * Math.cos(prevLat) * Math.cos(deltaLon)
    var bearing = radiansToDegrees(Math.atan2(x, y))

    // bring the angle into [0, 360) and shift it by -90 degrees
    var rotationAngle = ((bearing + 450) % 360) - 90

    return rotationAngle
}



/**
 * runningTripModel is cleared right away, without waiting for the delete to finish, so later calls
 * to pushDataInFirebase return at the first guard.
 */
fun deleteHostSharedDataFromFirebase(hostGenTid: String)
{
    FirebaseFirestore.getInstance().collection("${getHostDomain()}_SharedData").document(hostGenTid).delete()
            .addOnSuccessListener {
                Logger.d("Firebase Realtime Data deleted")
            }
            .addOnFailureListener { e -> Logger.e("Firebase Realtime Data delete Error:  ${e.message}") }

    runningTripModel = null
}

fun degreesToRadians(degrees: Double) = degrees * Math.PI / 180

fun radiansToDegrees(radians: Double) = radians * 180 / Math.PI
