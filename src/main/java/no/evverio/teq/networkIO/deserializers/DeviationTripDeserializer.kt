/*
 * Builds a new DeviationTripModel from one trip JSON object, copying the trip id, name, type,
 * customer name and the from and to locations into their fields. Each key is copied only when
 * hasValidValue accepts it, so a missing or rejected key leaves that field at the model's default.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

import no.evverio.teq.models.DeviationTripModel
import no.evverio.teq.utils.hasValidValue
import no.evverio.teq.utils.parseInt

/**
 * This deserializer is used to deserialize trip json object
 */
class DeviationTripDeserializer: JsonDeserializer<DeviationTripModel>{

    /**
     * Each key is checked on its own, so a response with only trip_id still gives a model with its
     * id set. A json that is not an object makes asJsonObject throw.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): DeviationTripModel {
        // Create trip object
        val obj = DeviationTripModel()

        // Get root json object
        val jsonObject: JsonObject = json.asJsonObject

        // Check if valid id available and parse it
        if(jsonObject.hasValidValue("trip_id"))
            obj.id = jsonObject.parseInt("trip_id")


        // In Gson, asString also turns a number or boolean primitive into its text, so such values
        // are stored as strings too.
        if(jsonObject.hasValidValue("name"))
            obj.name = jsonObject.get("name").asString

        if(jsonObject.hasValidValue("trip_type"))
            obj.tripType = jsonObject.get("trip_type").asString

        if(jsonObject.hasValidValue("customer_name"))
            obj.customerName = jsonObject.get("customer_name").asString

        // The from and to locations are kept as the raw address text from the response.
        if(jsonObject.hasValidValue("loc_from"))
            obj.addressFrom = jsonObject.get("loc_from").asString

        if(jsonObject.hasValidValue("loc_to"))
            obj.addressTo = jsonObject.get("loc_to").asString

        return obj
    }
}
