/*
 * Builds a CreateTimeSheetModel from a JSON object for Gson, starting from a default model and
 * filling each field only when its key is present and not JSON null. Times fall into four groups:
 * planned, gps_, actual_ and payable_. Every time string goes through the same path:
 * parseUtcToDateTime reads it as UTC, and convertUtcDateToLocal turns the result into local time
 * before it is stored. A missing or null key leaves that field at whatever CreateTimeSheetModel
 * sets by default. Input that is not a JSON object makes asJsonObject throw.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

import no.evverio.teq.features.timeSheet.createTimeSheet.CreateTimeSheetModel
import no.evverio.teq.utils.convertUtcDateToLocal
import no.evverio.teq.utils.parseUtcToDateTime

class CreateTImeSheetModelDeserializer : JsonDeserializer<CreateTimeSheetModel> {

    /**
     * typeOfT and context are never read. Each key is handled on its own, so the order of the
     * blocks below does not change the result.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): CreateTimeSheetModel {

        val model = CreateTimeSheetModel()

        val jsonObject = json.asJsonObject

        if (hasValidValue(jsonObject, "id")) {
            // Gson's asInt also accepts a numeric string, so 12 and "12" both give 12. A
            // non-numeric string such as "abc" throws instead of being skipped.
            model.id = jsonObject["id"].asInt
        }

        if (hasValidValue(jsonObject, "withdrawal_time")) {
            // hasValidValue only rules out absent or null keys, so an empty or malformed string
            // still reaches parseUtcToDateTime.
            model.plannedWithdrawalTime = parseUtcToDateTime(jsonObject["withdrawal_time"].asString).convertUtcDateToLocal()
        }

        if (hasValidValue(jsonObject, "start_departure_time")) {
            model.plannedStartDepartureTme = parseUtcToDateTime(jsonObject["start_departure_time"].asString).convertUtcDateToLocal()
        }

        if (hasValidValue(jsonObject, "end_arrive_time")) {
            model.plannedEnrArrive = parseUtcToDateTime(jsonObject["end_arrive_time"].asString).convertUtcDateToLocal()
        }

        if (hasValidValue(jsonObject, "deliver_time")) {
            model.plannedDeliverTime = parseUtcToDateTime(jsonObject["deliver_time"].asString).convertUtcDateToLocal()
        }


        // These are the gps_ counterparts of the four planned times above, read with the same
        // parse-then-localise step.
        if (hasValidValue(jsonObject, "gps_withdrawal_time")) {
            model.gpsWithdrawalTime = parseUtcToDateTime(jsonObject["gps_withdrawal_time"].asString).convertUtcDateToLocal()
        }

        if (hasValidValue(jsonObject, "gps_start_departure_time")) {
            model.gpsStartDepartureTime = parseUtcToDateTime(jsonObject["gps_start_departure_time"].asString).convertUtcDateToLocal()
        }

        if (hasValidValue(jsonObject, "gps_end_arrive_time")) {
            model.gpsEndArriveTime = parseUtcToDateTime(jsonObject["gps_end_arrive_time"].asString).convertUtcDateToLocal()
        }

        if (hasValidValue(jsonObject, "gps_deliver_time")) {
            model.gpsDeliverTime = parseUtcToDateTime(jsonObject["gps_deliver_time"].asString).convertUtcDateToLocal()
        }

        // The actual_ group has six times, not four: start_arrive and end_departure have no
        // planned or gps_ counterpart.
        if (hasValidValue(jsonObject, "actual_withdrawal_time")) {
            model.actualWithdrawalTime = parseUtcToDateTime(jsonObject["actual_withdrawal_time"].asString).convertUtcDateToLocal()
        }

        if (hasValidValue(jsonObject, "actual_start_departure_time")) {
            model.actualStartDepartureTime = parseUtcToDateTime(jsonObject["actual_start_departure_time"].asString).convertUtcDateToLocal()
        }

        if (hasValidValue(jsonObject, "actual_start_arrive_time")) {
            model.actualStartArriveTime = parseUtcToDateTime(jsonObject["actual_start_arrive_time"].asString).convertUtcDateToLocal()
        }

        if (hasValidValue(jsonObject, "actual_end_arrive_time")) {
            model.actualEndArriveTime = parseUtcToDateTime(jsonObject["actual_end_arrive_time"].asString).convertUtcDateToLocal()
        }

        if (hasValidValue(jsonObject, "actual_end_departure_time")) {
            model.actualEndDepartureTime = parseUtcToDateTime(jsonObject["actual_end_departure_time"].asString).convertUtcDateToLocal()
        }

        if (hasValidValue(jsonObject, "actual_deliver_time")) {
            model.actualDeliverTime = parseUtcToDateTime(jsonObject["actual_deliver_time"].asString).convertUtcDateToLocal()
        }

        // The payable_ window is a separate start and end pair, converted to local time like the
        // rest.
        if (hasValidValue(jsonObject, "payable_start_time")) {
            model.payableStartTime = parseUtcToDateTime(jsonObject["payable_start_time"].asString).convertUtcDateToLocal()
        }

        if (hasValidValue(jsonObject, "payable_end_time")) {
            model.payableEndTime = parseUtcToDateTime(jsonObject["payable_end_time"].asString).convertUtcDateToLocal()
        }

        return model
    }

    /**
     * Returns false both when the key is missing and when it holds an explicit null, so {"id":
     * null} leaves model.id untouched. It does not check the value's type.
     */
    private fun hasValidValue(jsonObj: JsonObject, key: String): Boolean = jsonObj.has(key) && !jsonObj[key].isJsonNull

}
