/*
 * Gson deserializer that builds a ShiftAudioResponse and sets its url only when the key exists and
 * is not JSON null. A null json element yields a response left at its defaults.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import no.evverio.teq.models.response.ShiftAudioResponse

class ShiftAudioResponseDeserializer : JsonDeserializer<ShiftAudioResponse> {

    override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
    ): ShiftAudioResponse {

        val jsonObj = json?.asJsonObject
        val response = ShiftAudioResponse()

        if (jsonObj != null) {
            jsonObj.let {
                // Both checks are needed, because asString on a JSON null throws.
                if (it.has("url") && !it["url"].isJsonNull)
                    response.url = it["url"].asString
            }
        }

        return response
    }
}
