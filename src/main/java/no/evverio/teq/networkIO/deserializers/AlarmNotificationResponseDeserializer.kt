/*
 * Builds an AlarmNotificationResponse from a JSON object for Gson. It copies only the status and
 * message strings, and each is set only when the imported hasValidValue extension accepts its key.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import no.evverio.teq.models.response.AlarmNotificationResponse
import no.evverio.teq.utils.hasValidValue

class AlarmNotificationResponseDeserializer : JsonDeserializer<AlarmNotificationResponse> {

    override fun deserialize(
            json: JsonElement,
            typeOfT: Type?,
            context: JsonDeserializationContext?
    ): AlarmNotificationResponse {
        val response = AlarmNotificationResponse()
        val jsonObj = json.asJsonObject

        // A field whose key fails the check keeps the value AlarmNotificationResponse was created
        // with.
        if (jsonObj.hasValidValue("status")) {
            response.status = jsonObj.get("status").asString
        }

        if (jsonObj.hasValidValue("message")) {
            response.message = jsonObj.get("message").asString
        }

        return response
    }
}
