/*
 * Converts a startup JSON payload into a StartUpModel, reading the device id, the vehicle ids and
 * name, the API key and an optional running trip. Each section is read defensively: getObject
 * yields null for a missing, non-object or empty section, hasValidValue skips absent or JSON-null
 * keys, and parseInt falls back to 0. Any field not found keeps whatever StartUpModel() starts
 * with. The trip section is handed to a separate Gson instance that uses
 * AssignmentDetailsDeserializer.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.models.StartUpModel
import java.lang.reflect.Type

class StartUpDeserializer : JsonDeserializer<StartUpModel> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): StartUpModel {
        val startUpModel = StartUpModel()
        val startUpJsonObj = json.asJsonObject

        //parse device
        val parsedDevice = getObject(startUpJsonObj, "device")
        if (parsedDevice != null) {
            if (hasValidValue(parsedDevice, "id")) {
                // A present but non-integer id is stored as 0, not left unset.
                startUpModel.deviceId = parseInt(parsedDevice, "id")
            }
        }

        //parse vehicle
        val parsedVehicle = getObject(startUpJsonObj, "vehicle")
        if (parsedVehicle != null) {
            if (hasValidValue(parsedVehicle, "id")) {
                startUpModel.vehiclePrimaryKeyId = parseInt(parsedVehicle, "id")
            }
            if (hasValidValue(parsedVehicle, "vehicle_id")) {
                startUpModel.vehicleId = parseInt(parsedVehicle, "vehicle_id")
            }
            if (hasValidValue(parsedVehicle, "vehicle_name")) {
                startUpModel.vehicleName = parsedVehicle.get("vehicle_name").asString
            }
        }

        //parse apiKey
        if (hasValidValue(startUpJsonObj, "api_key")) {
            startUpModel.apiKey = startUpJsonObj.get("api_key").asString
        }

        //parse trip
        val parsedTrip = getObject(startUpJsonObj, "trip")
        if (parsedTrip != null) {
            // A new Gson instance is built on each call, so the trip object goes through
            // AssignmentDetailsDeserializer.
            val gson = GsonBuilder()
                .registerTypeAdapter(AssignmentDetailsModel::class.java, AssignmentDetailsDeserializer())
                .create()
            try {
                val tripModel = gson.fromJson(parsedTrip, AssignmentDetailsModel::class.java)
                if (tripModel != null) {
                    // parse trip model which returned
                    startUpModel.runningTrip = tripModel
                }
            } catch (e: Exception) {
                // A trip that fails to parse is only logged, so runningTrip keeps its default and
                // the rest of the model is still returned.
                Logger.e("Error:  " + e.message)
            }
        }

        return startUpModel
    }

    private fun getObject(obj: JsonObject, key: String): JsonObject? = try {
        val tmpObj = obj.get(key).asJsonObject
        // Test A:  In case object not have any properties object come as {} so len = 2
        // Test B:  In case object not have any properties object come as null
        if (tmpObj.toString().length > 2)
            tmpObj
        else
            null
    } catch (e: Exception) {
        Logger.e("Get object Error:  " + e.message)
        null
    }

    private fun hasValidValue(jsonObj: JsonObject, key: String): Boolean {
        return when {
            // A key set to null counts as absent.
            jsonObj.has(key) -> !jsonObj.get(key).isJsonNull
            else -> false
        }
    }

    private fun parseInt(jsonObj: JsonObject, key: String): Int = try {
        // A non-numeric string such as "abc" throws here and falls through to 0.
        jsonObj.get(key).asInt
    } catch (e: Exception) {
        Logger.e("JSON = $jsonObj  don't contain int for $key")
        0
    }

}
