/*
 * Builds the JSON bodies that the app's network calls send, one top-level function per request
 * kind, each filling an org.json JSONObject and wrapping its text in an OkHttp RequestBody typed
 * application/json. The functions share no state among themselves; the timesheet, comment-update
 * and subscription builders read getUserSession() while building, so a session must exist before
 * they are called. Date arguments pass through convertLocalDateToUtcString, and locations are sent
 * as one "latitude,longitude" string.
 */
package no.evverio.teq.networkIO

import android.location.Location
import com.google.firebase.iid.FirebaseInstanceId
import java.util.Date
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.models.BusLogModel
import no.evverio.teq.utils.TIME_PATTERN_HOUR_MINUTES
import no.evverio.teq.utils.convertLocalDateToUtcString
import no.evverio.teq.utils.getStringFromDate
import no.evverio.teq.utils.getUserSession
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * The credentials are nested under a "user" key, giving
 * {"user":{"username":…,"password":…,"lng":"nb-NO","user_type":"driver"}}; language and user type
 * are fixed and cannot be chosen by the caller.
 */
fun createLoginRequestBody(username: String, password: String): RequestBody {
    val jsonObj = JSONObject()
    jsonObj.put("username", username)
    jsonObj.put("password", password)
    jsonObj.put("lng", "nb-NO")
    jsonObj.put("user_type", "driver")
    val requestObj = JSONObject()
    requestObj.put("user", jsonObj)
    // The media type has no charset parameter, so OkHttp encodes the string as UTF-8; every
    // builder below ends the same way.
    return RequestBody.create(MediaType.parse("application/json"), requestObj.toString())
}

fun createTripAcceptRequestBody(tripId:Int,tripType:String) : RequestBody {
    val jsonObj = JSONObject()
    jsonObj.put("trip_id", tripId)
    jsonObj.put("trip_type", tripType)
    return RequestBody.create(MediaType.parse("application/json"), jsonObj.toString())
}

/**
 * Same body as the accept request plus reject_remark, which is sent as given, so an empty remark
 * is sent as an empty string.
 */
fun createTripRejectRequestBody(tripId:Int,tripType:String,rejectRemark:String):RequestBody {
    val jsonObj = JSONObject()
    jsonObj.put("trip_id",tripId)
    jsonObj.put("trip_type",tripType)
    jsonObj.put("reject_remark",rejectRemark)
    return RequestBody.create(MediaType.parse("application/json"),jsonObj.toString())
}

/**
 * abortReason defaults to an empty string, so abort_reason is always present in the body, and it
 * is empty for actions that are not aborts.
 */
fun createNormalTripActionRequestBody(tripId:Int,tripType:String,tripTourStatus:String,actualTime:Date,location:Location,
                                      abortReason: String = "",
                                      vehicleId:Int? = null, deviceId:String? = null, driverId:Int? = null):RequestBody {
    val jsonObj = JSONObject()
    jsonObj.put("trip_id",tripId)
    jsonObj.put("trip_type",tripType)
    jsonObj.put("trip_tour_status",tripTourStatus)
    jsonObj.put("actual_time", convertLocalDateToUtcString(actualTime))
    // The coordinates are joined in latitude-then-longitude order, using Kotlin's default Double
    // formatting, e.g. 59.91 and 10.75 become "59.91,10.75".
    jsonObj.put("actual_latlong", "${location.latitude},${location.longitude}")
    jsonObj.put("abort_reason", abortReason)

    // The three assignment keys are written only when vehicleId, deviceId and driverId are all
    // non-null; if any one is null, none of them appears, e.g. (7, "abc", null) adds no keys.
    vehicleId?.let {
        deviceId?.let {
            driverId?.let {
                jsonObj.put("vehicle_id", vehicleId)
                jsonObj.put("device_id", deviceId)
                jsonObj.put("driver_id", driverId)
            }
        }
    }

    return RequestBody.create(MediaType.parse("application/json"),jsonObj.toString())
}

/**
 * Matches createNormalTripActionRequestBody but never carries vehicle, device or driver ids, so
 * the body holds only the six trip fields.
 */
fun createNormalTripActionRequestBodyForHost(tripId:Int,tripType:String,tripTourStatus:String,actualTime:Date,location:Location,
                                      abortReason: String = ""):RequestBody {
    val jsonObj = JSONObject()
    jsonObj.put("trip_id",tripId)
    jsonObj.put("trip_type",tripType)
    jsonObj.put("trip_tour_status",tripTourStatus)
    jsonObj.put("actual_time", convertLocalDateToUtcString(actualTime))
    jsonObj.put("actual_latlong", "${location.latitude},${location.longitude}")
    jsonObj.put("abort_reason", abortReason)

    return RequestBody.create(MediaType.parse("application/json"),jsonObj.toString())
}


/**
 * The tripDetilasId argument is sent under the trip_id key; unlike the normal trip action there is
 * no abort_reason, and the passenger count pax is added.
 */
fun createFixedTripActionRequestBody(tripDetilasId:Int, tripType:String, tripTourStatus:String, actualTime: Date, location: Location, pax:Int,
        vehicleId:Int? = null, deviceId:String? = null, driverId:Int? = null):RequestBody {
    val jsonObj = JSONObject()
    jsonObj.put("trip_id", tripDetilasId)
    jsonObj.put("trip_type", tripType)
    jsonObj.put("trip_tour_status", tripTourStatus)
    jsonObj.put("actual_time", convertLocalDateToUtcString(actualTime))
    jsonObj.put("actual_latlong", "${location.latitude},${location.longitude}")
    jsonObj.put("pax", pax)

    // As in the normal trip action, the assignment keys appear only when all three ids are
    // non-null.
    vehicleId?.let {
        deviceId?.let {
            driverId?.let {
                jsonObj.put("vehicle_id", vehicleId)
                jsonObj.put("device_id", deviceId)
                jsonObj.put("driver_id", driverId)
            }
        }
    }

    return RequestBody.create(MediaType.parse("application/json"),jsonObj.toString())
}

fun createOrUpdateTimeSheetDaviationRequestBody(trip_id:Int,trip_type:String,is_traffic:Boolean,is_customer_fault:Boolean,is_bad_planning:Boolean,is_other:Boolean,
                                     comments:String,deviation_points:List<String>) : RequestBody {
    val jsonObj = JSONObject()

    jsonObj.put("trip_id",trip_id)
    jsonObj.put("trip_type",trip_type)
    jsonObj.put("is_traffic",is_traffic)
    jsonObj.put("is_customer_fault",is_customer_fault)
    jsonObj.put("is_bad_planning",is_bad_planning)
    jsonObj.put("is_other",is_other)
    jsonObj.put("comments",comments)
    // The list is copied into a JSONArray in its order; an empty list is sent as [].
    jsonObj.put("deviation_points",JSONArray(deviation_points))

    return RequestBody.create(MediaType.parse("application/json"),jsonObj.toString())
}

fun createTimeSheetUpdateRequestBody(total_time:Int,trip_id:Int,description:String,comment:String,
                                     timeFrom : Date, timeTo:Date, category:String) : RequestBody{
    val jsonObj = JSONObject()

    jsonObj.put("total_time",total_time)
    jsonObj.put("trip_id",trip_id)

    // description is omitted entirely when empty instead of being sent as "", while comments is
    // always sent.
    if(description.length > 0){
        jsonObj.put("description",description)
    }

    jsonObj.put("comments",comment)

    val fromTime = convertLocalDateToUtcString(timeFrom)
    jsonObj.put("from_time", fromTime)

    val toTime = convertLocalDateToUtcString(timeTo)
    jsonObj.put("to_time", toTime)

    // The payable window is the same UTC strings as from_time and to_time, so both pairs always
    // match in this body.
    jsonObj.put("payable_start_time", fromTime)
    jsonObj.put("payable_end_time", toTime)

    jsonObj.put("category",category)
    // driver is the session's employeeId while submitted_by_id is its userId, so the two keys can
    // carry different numbers for the same person.
    jsonObj.put("driver",getUserSession().employeeId)
    jsonObj.put("submitted_by_id",getUserSession().userId)


    return RequestBody.create(MediaType.parse("application/json"),jsonObj.toString())
}

/**
 * Builds a manual timesheet entry that has no trip: trip_id is fixed at 0 and the status fields
 * start at unpaid, unapproved, Pending, Draft and Manual.
 */
fun createTimeSheetAddOthersRequestBody(payableTimeStart:Date,payableTimeEnd:Date,totalTime:Int,
                   category:String,tripDescription:String,comment:String,driverId:Int): RequestBody {

    val jsonObj = JSONObject()

    val startTime = convertLocalDateToUtcString(payableTimeStart)
    val endTime = convertLocalDateToUtcString(payableTimeEnd)
    // now is taken once, so write_date and create_date below always hold the same timestamp.
    val now = convertLocalDateToUtcString(Date())

    jsonObj.put("trip_id",0)
    jsonObj.put("from_time",startTime)
    jsonObj.put("to_time",endTime)
    // The driver comes from the caller's driverId, unlike the trip variant below, which uses the
    // session's employeeId.
    jsonObj.put("driver",driverId)
    jsonObj.put("comments",comment)
    jsonObj.put("description",tripDescription)
    jsonObj.put("paid",false)
    jsonObj.put("approved",false)
    jsonObj.put("state","Pending")
    jsonObj.put("timesheet_status","Draft")
    jsonObj.put("status","Manual")
    jsonObj.put("category",category)
    jsonObj.put("total_time",totalTime)
    jsonObj.put("payable_start_time",startTime)
    // The initial and current payable times both start from the same converted start and end
    // values.
    jsonObj.put("initial_payable_start_time",startTime)
    jsonObj.put("initial_payable_end_time",endTime)
    jsonObj.put("payable_end_time",endTime)
    jsonObj.put("create_uid",getUserSession().userId)
    jsonObj.put("write_uid",getUserSession().userId)
    jsonObj.put("write_date",now)
    jsonObj.put("create_date",now)


    return RequestBody.create(MediaType.parse("application/json"),jsonObj.toString())

}

/**
 * Combines the assignment's planned and actual times with the caller's payable window into a
 * manual timesheet entry tied to model.id.
 */
fun createTimeSheetAddTripRequestBody(model: AssignmentDetailsModel, payableTimeStart:Date,payableTimeEnd:Date,
                     totalTime:Int,
                     category:String,comment:String) : RequestBody {
    val jsonObj = JSONObject()

    val startTime = convertLocalDateToUtcString(payableTimeStart)
    val endTime = convertLocalDateToUtcString(payableTimeEnd)
    val now = convertLocalDateToUtcString(Date())

    jsonObj.put("trip_id",model.id)
    // These trip times use getStringFromDate with a "yyyy-MM-dd" date followed by
    // TIME_PATTERN_HOUR_MINUTES, not convertLocalDateToUtcString, so their format differs from the
    // payable and from/to times.
    jsonObj.put("withdrawal_time",
            getStringFromDate(model.plannedWithdrawalTime, "yyyy-MM-dd ${TIME_PATTERN_HOUR_MINUTES}"))

    jsonObj.put("start_departure_time",
            getStringFromDate(model.plannedStartDepartureTime, "yyyy-MM-dd ${TIME_PATTERN_HOUR_MINUTES}"))
    jsonObj.put("end_arrive_time",
            getStringFromDate(model.plannedEndArrivalTime, "yyyy-MM-dd ${TIME_PATTERN_HOUR_MINUTES}"))
    jsonObj.put("deliver_time",
            getStringFromDate(model.plannedDeliverTime, "yyyy-MM-dd ${TIME_PATTERN_HOUR_MINUTES}"))

    jsonObj.put("actual_withdrawal_time",
            getStringFromDate(model.actualWithdrawalTime, "yyyy-MM-dd ${TIME_PATTERN_HOUR_MINUTES}"))
    jsonObj.put("actual_start_departure_time",
            getStringFromDate(model.actualStartDepartureTime, "yyyy-MM-dd ${TIME_PATTERN_HOUR_MINUTES}"))
    jsonObj.put("actual_end_arrive_time",
            getStringFromDate(model.actualEndArrivalTime, "yyyy-MM-dd ${TIME_PATTERN_HOUR_MINUTES}"))
    jsonObj.put("actual_deliver_time",
            getStringFromDate(model.actualDeliverTime, "yyyy-MM-dd ${TIME_PATTERN_HOUR_MINUTES}"))

    jsonObj.put("category",category)
    jsonObj.put("total_time",totalTime)

    jsonObj.put("payable_start_time",startTime)
    jsonObj.put("initial_payable_start_time",startTime)
    jsonObj.put("initial_payable_end_time",endTime)
    jsonObj.put("payable_end_time",endTime)

    jsonObj.put("from_time",startTime)
    jsonObj.put("to_time",endTime)

    // An empty comment is replaced by a single space, so comments is never sent as an empty string
    // here.
    if(comment.length == 0){
        jsonObj.put("comments"," ")
    } else {
        jsonObj.put("comments",comment)
    }
    // create_uid and write_uid both take the session userId, and driver takes its employeeId.
    jsonObj.put("driver",getUserSession().employeeId)
    jsonObj.put("create_uid",getUserSession().userId)
    jsonObj.put("write_uid",getUserSession().userId)
    jsonObj.put("write_date",now)
    jsonObj.put("create_date",now)
    jsonObj.put("paid",false)
    jsonObj.put("approved",false)
    jsonObj.put("state","Pending")
    jsonObj.put("timesheet_status","Draft")
    jsonObj.put("status","Manual")


    return RequestBody.create(MediaType.parse("application/json"),jsonObj.toString())
}

/**
 * Sends only the trip id, the comment and the session's employeeId as driver; the comment is sent
 * as given, even if empty.
 */
fun createTimeSheetCommentUpdateRequestBody(tripId:Int,comment:String) : RequestBody {
    val jsonObj = JSONObject()

    jsonObj.put("trip_id",tripId)
    jsonObj.put("comments",comment)
    jsonObj.put("driver",getUserSession().employeeId)
    return RequestBody.create(MediaType.parse("application/json"),jsonObj.toString())
}

/**
 * The default topic id is read from getUserSession() each time the function is called without an
 * argument.
 */
fun createFCMSubscriptionRequestBody(topicId:Int = getUserSession().userId) : RequestBody {
    // The body lists this device's current Firebase instance token under registration_tokens and
    // two topics under topics.
    val jsonObj = JSONObject()
    val instance = FirebaseInstanceId.getInstance()
    val token = instance.token
    val tokenArray = JSONArray()
    tokenArray.put(token)
    jsonObj.put("registration_tokens",tokenArray)
    val topicArray = JSONArray()
    // The per-driver topic is the id prefixed with "driver-", e.g. topicId 42 gives
    // ["driver-42","driver-all"].
    topicArray.put("driver-$topicId")
    topicArray.put("driver-all")
    jsonObj.put("topics",topicArray)

    return RequestBody.create(MediaType.parse("application/json"),jsonObj.toString())
}

/**
 * Creates a trip deviation report whose deviation_type is always "trip".
 */
fun createAddDeviationRequestBody(tripId:Int,tripType:String,categoryId:Int,dateOfEvent:Date,description:String) : RequestBody {
    val jsonObj = JSONObject()

    // A tripId of zero or less omits attached_trip_id, but attached_trip_type is still sent, e.g.
    // tripId 0 with type "normal" yields only the type.
    if(tripId > 0){
        jsonObj.put("attached_trip_id",tripId)
    }
    jsonObj.put("attached_trip_type",tripType)
    jsonObj.put("category_id",categoryId)
    jsonObj.put("date_of_event",convertLocalDateToUtcString(dateOfEvent))
    jsonObj.put("description",description)
    jsonObj.put("deviation_type","trip")

    return RequestBody.create(MediaType.parse("application/json"),jsonObj.toString())
}

/**
 * Copies every field of the bus log into one flat JSON object under snake_case keys; the key order
 * follows the lines below and has no effect on the JSON content.
 */
fun createBusLogRequestBody(busLog : BusLogModel) : RequestBody {
    val jsonObj = JSONObject()

    // Each text field is first concatenated onto "", so the value sent is always a string; a null
    // field becomes the text "null" through Kotlin string concatenation.
    if(("" + busLog.adminComment).length >= 0){
        jsonObj.put("admin_comment","" + busLog.adminComment)
    }
    if(("" + busLog.extraCleaningComments).length >= 0){
        jsonObj.put("extra_cleaning_comments","" + busLog.extraCleaningComments)
    }
    if(("" + busLog.windowCrackStatus).length >= 0){
        jsonObj.put("window_crack_status","" + busLog.windowCrackStatus)
    }
    if(("" + busLog.damageStatusWithdrawal).length >= 0){
        jsonObj.put("damage_status_withdrawal","" + busLog.damageStatusWithdrawal)
    }
    // driver_id, is_send, cleaning_window, other, vehicle_id, daily_routines and taken_out_trash
    // are put with their own types, without the string conversion.
    jsonObj.put("driver_id",busLog.driverId)
    if(("" + busLog.damageCommentsReturn).length >= 0) {
        jsonObj.put("damage_comments_return", "" + busLog.damageCommentsReturn)
    }
    if(("" + busLog.damageCommentsWithdrawal).length >= 0) {
        jsonObj.put("damage_comments_withdrawal", "" + busLog.damageCommentsWithdrawal)
    }
    if(("" + busLog.cleaningStatus).length >= 0) {
        jsonObj.put("cleaning_status", "" + busLog.cleaningStatus)
    }
    jsonObj.put("is_send",busLog.isSend)
    jsonObj.put("cleaning_window",busLog.cleaningWindow)
    if(("" + busLog.windowCrackComments).length >= 0) {
        jsonObj.put("window_crack_comments", "" + busLog.windowCrackComments)
    }
    if(("" + busLog.busWholeDayComments).length >= 0) {
        jsonObj.put("bus_whole_day_comments", "" + busLog.busWholeDayComments)
    }
    jsonObj.put("other",busLog.other)
    if(("" + busLog.dailyRoutineComments).length >= 0) {
        // The property dailyRoutineComments is sent under the plural key daily_routines_comments.
        jsonObj.put("daily_routines_comments", "" + busLog.dailyRoutineComments)
    }
    if(("" + busLog.damageStatusReturn).length >= 0) {
        jsonObj.put("damage_status_return", "" + busLog.damageStatusReturn)
    }
    jsonObj.put("vehicle_id",busLog.vehicleId)
    if(("" + busLog.busWholeDayStatus).length >= 0) {
        jsonObj.put("bus_whole_day_status", "" + busLog.busWholeDayStatus)
    }
    if(("" + busLog.extraCleaningStatus).length >= 0) {
        jsonObj.put("extra_cleaning_status", "" + busLog.extraCleaningStatus)
    }
    if(("" + busLog.cleaningComments).length >= 0) {
        jsonObj.put("cleaning_comments", "" + busLog.cleaningComments)
    }
    if(("" + busLog.straightenStatus).length >= 0) {
        jsonObj.put("straighten_status", "" + busLog.straightenStatus)
    }
    if(("" + busLog.straightenComments).length >= 0) {
        jsonObj.put("straighten_comments", "" + busLog.straightenComments)
    }
    if(("" + busLog.otherComments).length >= 0) {
        jsonObj.put("other_comments", "" + busLog.otherComments)
    }
    jsonObj.put("daily_routines",busLog.dailyRoutines)
    if(("" + busLog.takenOutTrashComments).length >= 0) {
        jsonObj.put("taken_out_trash_comments", "" + busLog.takenOutTrashComments)
    }
    if(("" + busLog.cleaningWindowComments).length >= 0) {
        jsonObj.put("cleaning_window_comments", "" + busLog.cleaningWindowComments)
    }
    jsonObj.put("taken_out_trash",busLog.takenOutTrash)

    return RequestBody.create(MediaType.parse("application/json"),jsonObj.toString())
}

/**
 * The employeeId argument is sent under the driver_id key, alongside the vehicle and device ids,
 * with no session lookup.
 */
fun createAssignDeviceRequestBody(vehicleId: Int, deviceId:String , employeeId : Int) : RequestBody {
    val jsonObj = JSONObject()

    jsonObj.put("vehicle_id",vehicleId)
    jsonObj.put("device_id",deviceId)
    jsonObj.put("driver_id",employeeId)

    return RequestBody.create(MediaType.parse("application/json"),jsonObj.toString())
}
