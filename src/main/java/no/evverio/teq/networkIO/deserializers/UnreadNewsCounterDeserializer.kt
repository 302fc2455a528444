/*
 * Gson deserializer for the unread-news counter that fills UnreadNewsCounterModel field by field.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import no.evverio.teq.models.UnreadNewsCounterModel
import no.evverio.teq.utils.hasValidValue

/**
 * Reads "result" and "unread_news"; an absent or null key keeps the model default.
 */
class UnreadNewsCounterDeserializer : JsonDeserializer<UnreadNewsCounterModel> {

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): UnreadNewsCounterModel {
        val model = UnreadNewsCounterModel()
        // A top-level element that is not an object throws IllegalStateException here.
        val jsonObj = json.asJsonObject
        if (jsonObj.hasValidValue("result")) {
            model.result = jsonObj.get("result").asString
        }
        if (jsonObj.hasValidValue("unread_news")) {
            // asInt reads both 3 and "3" as 3. A non-numeric string throws NumberFormatException.
            model.unreadNews = jsonObj.get("unread_news").asInt
        }
        return model
    }
}
