/*
 * Turns a time-sheet details JSON response into a TimeSheetDetailsModel for Gson. deserialize
 * unwraps the "data" object and copies scalar fields. It sends each time key through
 * getDateInLocalTimeZone, which parses a UTC string and shifts it to local time. GPS times pass
 * extra text checks before parsing. Last, it steps into the optional "deviation" object and builds
 * one DeviationModel per letter key with parseDeviationModel. Fields whose keys fail the checks
 * keep the model's defaults.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import java.lang.reflect.Type
import java.util.Date

import no.evverio.teq.models.TimeSheetDetailsModel
import no.evverio.teq.utils.convertUtcDateToLocal
import no.evverio.teq.utils.hasValidValue
import no.evverio.teq.utils.parseObject
import no.evverio.teq.utils.parseUtcToDateTime

/**
 * As a Gson JsonDeserializer, this is called whenever Gson is asked to produce a
 * TimeSheetDetailsModel from JSON that it has been registered for.
 */
class TimeSheetDetailsDeserializer : JsonDeserializer<TimeSheetDetailsModel> {

    private val TIME_PATTERN = "yyyy-MM-dd"
    /**
     * Literal text compared against GPS time strings, so a value sent as the four-letter word
     * rather than JSON null is treated as missing.
     */
    val stringNull = "null"

    /**
     * Expects a root object holding a "data" object. typeOfT and context are not consulted; every
     * field is read by hand from that object.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): TimeSheetDetailsModel {
        val timeSheetDetailsModel = TimeSheetDetailsModel()
        // Declared var because it is later repointed at the nested "deviation" object. If "data"
        // is absent or not an object, the chain throws and Gson gets no model.
        var jsonObj = json.asJsonObject.get("data").asJsonObject

        // Logs the whole root object at debug level before any field is read.
        Logger.d(json.asJsonObject)

        if (jsonObj.hasValidValue("id"))
            timeSheetDetailsModel.id = jsonObj.get("id").asInt

        if (jsonObj.hasValidValue("trip_id"))
            timeSheetDetailsModel.tripId = jsonObj.get("trip_id").asInt

        // The server may send the word "null" as a string; that case is skipped so comment keeps
        // its default instead of showing the text.
        if (jsonObj.hasValidValue("comments"))
            if (jsonObj.get("comments").asString != "null")
                timeSheetDetailsModel.comment = jsonObj.get("comments").asString

        if (jsonObj.hasValidValue("driver_id"))
            timeSheetDetailsModel.driverId = jsonObj.get("driver_id").asInt

        if (jsonObj.hasValidValue("can_edit"))
            timeSheetDetailsModel.canEdit = jsonObj.get("can_edit").asBoolean

        if (jsonObj.hasValidValue("description"))
            if (jsonObj.get("description").asString != "null")
                timeSheetDetailsModel.description = jsonObj.get("description").asString

        if (jsonObj.hasValidValue("gen_tid"))
            timeSheetDetailsModel.genTID = jsonObj.get("gen_tid").asString

        // getDateInLocalTimeZone returns null when parsing fails, so a present but malformed value
        // still overwrites the field with null.
        if (jsonObj.hasValidValue("payable_start_time"))
            timeSheetDetailsModel.payableStartTime = getDateInLocalTimeZone(jsonObj,"payable_start_time")

        if (jsonObj.hasValidValue("payable_end_time"))
            timeSheetDetailsModel.payableEndTime = getDateInLocalTimeZone(jsonObj, "payable_end_time")

        if (jsonObj.hasValidValue("withdrawal_time"))
            timeSheetDetailsModel.plannedWithdrawalTime = getDateInLocalTimeZone(jsonObj, "withdrawal_time")

        if (jsonObj.hasValidValue("start_arrive_time"))
            timeSheetDetailsModel.plannedStartArriveTime = getDateInLocalTimeZone(jsonObj, "start_arrive_time")

        if (jsonObj.hasValidValue("start_departure_time"))
            timeSheetDetailsModel.plannedStartDepartureTime = getDateInLocalTimeZone(jsonObj, "start_departure_time")

        if (jsonObj.hasValidValue("end_arrive_time"))
            timeSheetDetailsModel.plannedEndArriveTime = getDateInLocalTimeZone(jsonObj, "end_arrive_time")

        if (jsonObj.hasValidValue("end_departure_time"))
            timeSheetDetailsModel.plannedEndDepartureTime = getDateInLocalTimeZone(jsonObj, "end_departure_time")

        if (jsonObj.hasValidValue("deliver_time"))
            timeSheetDetailsModel.plannedDeliverTime = getDateInLocalTimeZone(jsonObj, "deliver_time")

        if (jsonObj.hasValidValue("actual_withdrawal_time"))
            timeSheetDetailsModel.actualWithdrawalTime = getDateInLocalTimeZone(jsonObj, "actual_withdrawal_time")

        if (jsonObj.hasValidValue("actual_start_arrive_time"))
            timeSheetDetailsModel.actualStartArriveTime = getDateInLocalTimeZone(jsonObj, "actual_start_arrive_time")

        if (jsonObj.hasValidValue("actual_start_departure_time"))
            timeSheetDetailsModel.actualStartDepartureTime = getDateInLocalTimeZone(jsonObj, "actual_start_departure_time")

        if (jsonObj.hasValidValue("actual_end_arrive_time"))
            timeSheetDetailsModel.actualEndArriveTime = getDateInLocalTimeZone(jsonObj, "actual_end_arrive_time")

        if (jsonObj.hasValidValue("actual_end_departure_time"))
            timeSheetDetailsModel.actualEndDepartureTime = getDateInLocalTimeZone(jsonObj, "actual_end_departure_time")

        if (jsonObj.hasValidValue("actual_deliver_time"))
            timeSheetDetailsModel.actualDeliverTime = getDateInLocalTimeZone(jsonObj, "actual_deliver_time")

        // GPS times get three more gates than the planned and actual times: not JSON null, not
        // empty, and not the "null" text. For example, "" or "null" leave gpsWithdrawalTime
        // untouched, while "abc" passes the gates, fails parsing and sets it to null.
        if (jsonObj.hasValidValue("gps_withdrawal_time"))
            if(!jsonObj.get("gps_withdrawal_time").isJsonNull)
                if(!jsonObj.get("gps_withdrawal_time").asString.isNullOrEmpty())
                    if(jsonObj.get("gps_withdrawal_time").asString != stringNull)
                        timeSheetDetailsModel.gpsWithdrawalTime = getDateInLocalTimeZone(jsonObj, "gps_withdrawal_time")

        if (jsonObj.hasValidValue("gps_start_arrive_time"))
            if(!jsonObj.get("gps_start_arrive_time").isJsonNull)
                if(!jsonObj.get("gps_start_arrive_time").asString.isNullOrEmpty())
                    if(jsonObj.get("gps_start_arrive_time").asString != stringNull)
                        timeSheetDetailsModel.gpsStartArriveTime = getDateInLocalTimeZone(jsonObj, "gps_start_arrive_time")

        if (jsonObj.hasValidValue("gps_start_departure_time"))
            if(!jsonObj.get("gps_start_departure_time").isJsonNull)
                if(!jsonObj.get("gps_start_departure_time").asString.isNullOrEmpty())
                    if(jsonObj.get("gps_start_departure_time").asString != stringNull)
                        timeSheetDetailsModel.gpsStartDepartureTime = getDateInLocalTimeZone(jsonObj, "gps_start_departure_time")

        if (jsonObj.hasValidValue("gps_end_arrive_time"))
            if(!jsonObj.get("gps_end_arrive_time").isJsonNull)
                if(!jsonObj.get("gps_end_arrive_time").asString.isNullOrEmpty())
                    if(jsonObj.get("gps_end_arrive_time").asString != stringNull)
                        timeSheetDetailsModel.gpsEndArriveTime = getDateInLocalTimeZone(jsonObj, "gps_end_arrive_time")

        if (jsonObj.hasValidValue("gps_end_departure_time"))
            if(!jsonObj.get("gps_end_departure_time").isJsonNull)
                if(!jsonObj.get("gps_end_departure_time").asString.isNullOrEmpty())
                    if(jsonObj.get("gps_end_departure_time").asString != stringNull)
                        timeSheetDetailsModel.gpsEndDepartureTime = getDateInLocalTimeZone(jsonObj, "gps_end_departure_time")

        if (jsonObj.hasValidValue("gps_deliver_time"))
            if(!jsonObj.get("gps_deliver_time").isJsonNull)
                if(!jsonObj.get("gps_deliver_time").asString.isNullOrEmpty())
                    if(jsonObj.get("gps_deliver_time").asString != stringNull)
                        timeSheetDetailsModel.gpsDeliverTime = getDateInLocalTimeZone(jsonObj, "gps_deliver_time")

        // Every top-level field must be read above this block. After the reassignment below,
        // jsonObj refers only to the deviation object.
        if (jsonObj.hasValidValue("deviation")) {
            jsonObj = jsonObj.get("deviation").asJsonObject

            if (jsonObj.hasValidValue("deviation_comment"))
                // Stored as a flag on the top-level model, not on any DeviationModel.
                timeSheetDetailsModel.isDeviationCommentCompleted = jsonObj.get("deviation_comment").asBoolean

            if (jsonObj.hasValidValue("a"))
                if(!jsonObj.get("a").isJsonNull)
                    // Assigns only when parseObject yields a non-null object. parseDeviationModel
                    // may still return null, which is then stored in deviationA. The same pattern
                    // repeats for b1, b2, c1, c2 and d.
                    jsonObj.parseObject("a")?.let { timeSheetDetailsModel.deviationA = parseDeviationModel(it) }

            if (jsonObj.hasValidValue("b1"))
                if(!jsonObj.get("b1").isJsonNull)
                    jsonObj.parseObject("b1")?.let { timeSheetDetailsModel.deviationB1 = parseDeviationModel(it) }

            if (jsonObj.hasValidValue("b2"))
                if(!jsonObj.get("b2").isJsonNull)
                    jsonObj.parseObject("b2")?.let { timeSheetDetailsModel.deviationB2 = parseDeviationModel(it) }

            if (jsonObj.hasValidValue("c1"))
                if(!jsonObj.get("c1").isJsonNull)
                    jsonObj.parseObject("c1")?.let { timeSheetDetailsModel.deviationC1 = parseDeviationModel(it) }

            if (jsonObj.hasValidValue("c2"))
                if(!jsonObj.get("c2").isJsonNull)
                    jsonObj.parseObject("c2")?.let { timeSheetDetailsModel.deviationC2 = parseDeviationModel(it) }

            if (jsonObj.hasValidValue("d"))
                if(!jsonObj.get("d").isJsonNull)
                    // Each letter key fills its own slot independently, so a missing key leaves
                    // only that slot at its default.
                    jsonObj.parseObject("d")?.let { timeSheetDetailsModel.deviationD = parseDeviationModel(it) }
        }
        return timeSheetDetailsModel
    }

    // Parses the UTC date string stored under key and converts it to local time; null if it can't be parsed
    private fun getDateInLocalTimeZone(jsonObj: JsonObject, key: String) : Date? {
        // Any exception from reading the string, parsing it or converting it is caught here. That
        // covers a non-string element or a badly formatted date. The method logs the message and
        // falls through to return null, so one bad timestamp never aborts the whole
        // deserialization.
        try {
            return convertUtcDateToLocal(jsonObj.get(key).asString.parseUtcToDateTime())
        }catch (e : Exception) {
            Logger.e("Error:  " + e.message)
        }
        return null
    }

    /**
     * Builds one deviation entry from its nested object, reading the same hasValidValue-guarded
     * keys pattern as deserialize. It returns null only when the object's text form equals "null".
     */
    private fun parseDeviationModel(jsonObj: JsonObject): TimeSheetDetailsModel.DeviationModel? {
        if (jsonObj.toString() == "null")
            return null

        val deviationModel = TimeSheetDetailsModel.DeviationModel()

        if (jsonObj.hasValidValue("id"))
            deviationModel.id = jsonObj.get("id").asInt

        // The four reason flags are read independently. The code does not stop several from being
        // true at once.
        if (jsonObj.hasValidValue("is_traffic"))
            deviationModel.isTraffic = jsonObj.get("is_traffic").asBoolean

        if (jsonObj.hasValidValue("is_customer_fault"))
            deviationModel.isCustomerFault = jsonObj.get("is_customer_fault").asBoolean

        if (jsonObj.hasValidValue("is_bad_planning"))
            deviationModel.isBadPlanning = jsonObj.get("is_bad_planning").asBoolean

        if (jsonObj.hasValidValue("is_other"))
            deviationModel.isOther = jsonObj.get("is_other").asBoolean

        // As with the top-level comments, the literal "null" string is ignored so comment keeps
        // its default.
        if (jsonObj.hasValidValue("comments"))
            if (jsonObj.get("comments").asString != "null")
                deviationModel.comment = jsonObj.get("comments").asString
        return deviationModel
    }
}
