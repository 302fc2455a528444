/*
 * Builds an AirportModel from one JSON object for Gson. Each known key is copied only when it is
 * present and not JSON null, so missing or null keys keep the model's defaults. deserialize reads
 * the keys, and the private hasValidValue helper decides whether each one is copied.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

import no.evverio.teq.models.AirportModel

class AirportDeserializer : JsonDeserializer<AirportModel> {

    override fun deserialize(
            json: JsonElement,
            typeOfT: Type?,
            context: JsonDeserializationContext?
    ): AirportModel {
        val model = AirportModel()
        // asJsonObject throws if the element is not a JSON object, so the top level must be an
        // object.
        val jsonObj = json.asJsonObject

        // A key that passes the check can still make its as* getter throw if its value has the
        // wrong type, for example "id": "abc".
        if (hasValidValue(jsonObj, "id")) model.id = jsonObj.get("id").asInt
        if (hasValidValue(jsonObj, "name")) model.name = jsonObj.get("name").asString
        if (hasValidValue(jsonObj, "email")) model.email = jsonObj.get("email").asString
        if (hasValidValue(jsonObj, "iata_code")) model.iataCode = jsonObj.get("iata_code").asString
        if (hasValidValue(jsonObj, "latitude")) model.latiude = jsonObj.get("latitude").asDouble
        if (hasValidValue(jsonObj, "longitude")) model.longitude = jsonObj.get("longitude").asDouble
        if (hasValidValue(jsonObj, "description")) model.description = jsonObj.get("description").asString
        if (hasValidValue(jsonObj, "is_active")) model.isActive = jsonObj.get("is_active").asBoolean

        return model
    }

    /**
     * Returns true only when the key exists and its value is not JsonNull. For example, {"name":
     * null} gives false and {"name": ""} gives true.
     */
    private fun hasValidValue(jsonObj: JsonObject, key: String): Boolean {
        if (jsonObj.has(key)) {
            val value = jsonObj.get(key)
            if (!value.isJsonNull) return true
        }
        return false
    }
}
