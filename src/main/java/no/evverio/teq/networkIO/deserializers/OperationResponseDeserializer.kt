/*
 * Gson deserializer that copies result, error, response, vehicle name and vehicle id from a server
 * reply into an OperationResponseModel. Parse failures are logged instead of thrown, and whatever
 * was filled before the failure is returned.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.orhanobut.logger.Logger

import java.lang.reflect.Type

import no.evverio.teq.models.OperationResponseModel

class OperationResponseDeserializer : JsonDeserializer<OperationResponseModel> {
    override fun deserialize(
            json: JsonElement,
            typeOfT: Type?,
            context: JsonDeserializationContext?
    ): OperationResponseModel {

        val model = OperationResponseModel()
        // A reply that is not an object, or a value of the wrong type, throws inside this block;
        // parsing stops at that field and earlier fields stay set.
        try {
            val jsonObj = json.asJsonObject
            // Each key is read only if it is present and not JSON null, else the model keeps its
            // default.
            if (jsonObj.has("result"))
                if (jsonObj.get("result").isJsonNull.not())
                    model.result = jsonObj.get("result").asString

            if (jsonObj.has("error"))
                if (jsonObj.get("error").isJsonNull.not())
                    model.error = jsonObj.get("error").asString

            if (jsonObj.has("response"))
                if (jsonObj.get("response").isJsonNull.not())
                    model.response = jsonObj.get("response").asString

            if (jsonObj.has("vehicle_name"))
                if (jsonObj.get("vehicle_name").isJsonNull.not())
                    model.vehicleName = jsonObj.get("vehicle_name").asString

            if (jsonObj.has("vehicle_id"))
                if (jsonObj.get("vehicle_id").isJsonNull.not())
                    model.vehicleId = jsonObj.get("vehicle_id").asInt

        } catch (e: Exception) {
            Logger.e(e.message)
        }
        return model
    }
}
