/*
 * Gson deserializer for AbsenceOrAvailabiltyModel that ignores the incoming JSON and returns a
 * fresh default instance on every call.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import no.evverio.teq.features.calendar.request_model.AbsenceOrAvailabiltyModel

class CalenderEntryDeserializer : JsonDeserializer<AbsenceOrAvailabiltyModel> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): AbsenceOrAvailabiltyModel {
        // None of json, typeOfT or context is read, so every field keeps its constructor default.
        return AbsenceOrAvailabiltyModel()
    }

}
