/*
 * Builds a DeviationCategoryModel from a JSON object for Gson, using the shared hasValidValue
 * extension so that absent or null keys leave the model's defaults in place. Only id goes through
 * the parseInt helper. display_order and the four flags are read straight from the element with
 * Gson's asInt and asBoolean.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import no.evverio.teq.models.DeviationCategoryModel
import no.evverio.teq.utils.hasValidValue
import no.evverio.teq.utils.parseInt

class DeviationCategoryDeserializer : JsonDeserializer<DeviationCategoryModel> {

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): DeviationCategoryModel {

        val model = DeviationCategoryModel()

        val jsonObject = json.asJsonObject

        if (jsonObject.hasValidValue("id")) {
            model.id = jsonObject.parseInt("id")
        }

        if (jsonObject.hasValidValue("name")) {
            model.name = jsonObject["name"].asString
        }

        if (jsonObject.hasValidValue("description")) {
            model.description = jsonObject["description"].asString
        }

        if (jsonObject.hasValidValue("display_order")) {
            model.displayOrder = jsonObject["display_order"].asInt
        }

        if (jsonObject.hasValidValue("is_driver")) {
            // Gson's asBoolean on a string parses it ignoring case, so "TRUE" gives true. Any
            // other text, and a number such as 1 (read as "1"), gives false.
            model.isDriver = jsonObject["is_driver"].asBoolean
        }

        if (jsonObject.hasValidValue("is_customer")) {
            model.isCustomer = jsonObject["is_customer"].asBoolean
        }

        if (jsonObject.hasValidValue("is_system_user")) {
            model.isSystemUser = jsonObject["is_system_user"].asBoolean
        }

        if (jsonObject.hasValidValue("is_active")) {
            model.isActive = jsonObject["is_active"].asBoolean
        }

        return model
    }
}
