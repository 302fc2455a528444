/*
 * Reads the optional status string from an assign reply into a new DeviceAssignResponse, and
 * returns the model even when json is null.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import no.evverio.teq.models.response.DeviceAssignResponse

class DeviceAssignResponseDeserializer : JsonDeserializer<DeviceAssignResponse> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): DeviceAssignResponse {
        val jsonObject = json?.asJsonObject
        val model = DeviceAssignResponse()

        // A missing key or an explicit JSON null leaves status at its default.
        if(jsonObject!=null && jsonObject.has("status") && !jsonObject.get("status").isJsonNull)
            model.status = jsonObject.get("status").asString

        //Return model
        return model
    }
}
