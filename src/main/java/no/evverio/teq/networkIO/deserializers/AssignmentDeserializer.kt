/*
 * Gson uses this deserializer for trip assignment payloads. It copies trip, vehicle, status,
 * address, shift and garage fields into a fresh AssignmentModel. The two datetime strings are also
 * turned into local values by the imported parseUtcToDateTime and convertUtcDateToLocal helpers.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import no.evverio.teq.models.AssignmentModel
import no.evverio.teq.utils.convertUtcDateToLocal
import no.evverio.teq.utils.hasValidValue
import no.evverio.teq.utils.parseUtcToDateTime

/**
 * Maps a trip assignment object onto AssignmentModel. Most keys are only checked for presence; the
 * datetime, garage name, garage location and garage coordinate keys are also skipped when null.
 */
class AssignmentDeserializer : JsonDeserializer<AssignmentModel> {

    override fun deserialize(
            json: JsonElement,
            typeOfT: Type?,
            context: JsonDeserializationContext?
    ): AssignmentModel {

        // The payload must be a JSON object, or asJsonObject throws before any field is read.
        val jsonObj = json.asJsonObject
        val model = AssignmentModel()

        // Keys checked only with has() must not hold JSON null, because the as* getter is called
        // on whatever element is found.
        if (jsonObj.has("trip_id")) model.id = jsonObj.get("trip_id").asInt
        if (jsonObj.has("trip_name")) model.name = jsonObj.get("trip_name").asString
        if (jsonObj.has("vehicle_id")) model.vehicleId = jsonObj.get("vehicle_id").asInt
        // vehicle_no is read as a Long, while vehicle_id and trip_id are read as Int.
        if (jsonObj.has("vehicle_no")) model.vehicleNo = jsonObj.get("vehicle_no").asLong
        if (jsonObj.has("vehicle_name")) model.vehicleName = jsonObj.get("vehicle_name").asString
        // The license plate string goes into vehicleNumber, not vehicleNo.
        if (jsonObj.has("vehicle_license_plate")) model.vehicleNumber = jsonObj.get("vehicle_license_plate").asString
        if (jsonObj.has("color")) model.color = jsonObj.get("color").asString
        if (jsonObj.has("trip_type")) model.tripType = jsonObj.get("trip_type").asString
        if (jsonObj.has("status")) model.status = jsonObj.get("status").asString
        // Only trip_status uses the imported hasValidValue extension. The neighbouring
        // presence-only keys do not use it.
        if (jsonObj.hasValidValue("trip_status")) model.tripStatus = jsonObj.get("trip_status").asString
        if (jsonObj.has("trip_tour_status")) model.tourStatus = jsonObj.get("trip_tour_status").asString
        if (jsonObj.has("location_from")) model.addressFrom = jsonObj.get("location_from").asString
        if (jsonObj.has("location_to")) model.addressTo = jsonObj.get("location_to").asString
        // The timestamp is parsed as UTC first, and that result is converted to local time before
        // it is stored.
        if (jsonObj.has("withdrawal_datetime")) if (!jsonObj.get("withdrawal_datetime").isJsonNull) model.dateTimeWithdraw = convertUtcDateToLocal(parseUtcToDateTime(jsonObj.get("withdrawal_datetime").asString))
        if (jsonObj.has("deliver_datetime")) if (!jsonObj.get("deliver_datetime").isJsonNull) model.dateTimeDeliver = convertUtcDateToLocal(parseUtcToDateTime(jsonObj.get("deliver_datetime").asString))
        if (jsonObj.has("shift")) model.shift = jsonObj.get("shift").asString
        if (jsonObj.has("garage_name")) if (!jsonObj.get("garage_name").isJsonNull) model.garage_name = jsonObj.get("garage_name").asString
        if (jsonObj.has("garage_location")) if (!jsonObj.get("garage_location").isJsonNull) model.garage_location = jsonObj.get("garage_location").asString
        // Garage coordinates are read as doubles. A null or missing coordinate leaves the model's
        // default value in place.
        if (jsonObj.has("garage_lat")) if (!jsonObj.get("garage_lat").isJsonNull) model.garage_lat = jsonObj.get("garage_lat").asDouble
        if (jsonObj.has("garage_long")) if (!jsonObj.get("garage_long").isJsonNull) model.garage_long = jsonObj.get("garage_long").asDouble
        // The same withdrawal timestamp is parsed and converted again, this time into the
        // withdrawal_datetime field. That field then holds the same value as dateTimeWithdraw.
        if (jsonObj.has("withdrawal_datetime")) if (!jsonObj.get("withdrawal_datetime").isJsonNull) model.withdrawal_datetime = convertUtcDateToLocal(parseUtcToDateTime(jsonObj.get("withdrawal_datetime").asString))

        return model
    }
}
