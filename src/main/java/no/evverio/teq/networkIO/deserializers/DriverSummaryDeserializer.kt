/*
 * Builds a DriverSummary from a JSON object with this driver's average rating, the average over
 * all drivers, and a ranking. Each field is filled only when hasValidValue accepts its key, and
 * the others keep the defaults from DriverSummary().
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import no.evverio.teq.models.response.DriverSummary
import no.evverio.teq.utils.hasValidValue
import no.evverio.teq.utils.parseDouble

class DriverSummaryDeserializer : JsonDeserializer<DriverSummary>{
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): DriverSummary {
        val model = DriverSummary()
        // A json that is not an object makes asJsonObject throw.
        val jsonObject = json.asJsonObject

        //check for avg_driver_rating
        if(jsonObject.hasValidValue("avg_driver_rating"))
            model.avg_driver_rating = jsonObject.parseDouble("avg_driver_rating")

        //check for avg_all_driver_rating
        if(jsonObject.hasValidValue("avg_all_driver_rating"))
            model.avg_all_driver_rating = jsonObject.parseDouble("avg_all_driver_rating")

        //check for driver_ranking
        if(jsonObject.hasValidValue("driver_ranking"))
            // The ranking is read as text with asString, while the two ratings go through
            // parseDouble.
            model.driver_ranking = jsonObject.get("driver_ranking").asString

        //Return model
        return model
    }
}
