/*
 * Maps one handbook category JSON object onto a HandbookCategoryModel, copying id, name, parent_id
 * and sos when each passes hasValidValue; keys that fail keep the model's constructed values.
 * HandbookDeserializer uses it for each entry of its category array.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import no.evverio.teq.models.HandbookCategoryModel
import no.evverio.teq.utils.hasValidValue
import no.evverio.teq.utils.parseBoolean
import no.evverio.teq.utils.parseInt

class HandbookCategoryDeserializer : JsonDeserializer<HandbookCategoryModel> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): HandbookCategoryModel {
        val handbookCategoryModel = HandbookCategoryModel()
        val jsonObject = json.asJsonObject

        if (jsonObject.hasValidValue("id")) {
            handbookCategoryModel.id = jsonObject.parseInt("id")
        }

        if (jsonObject.hasValidValue("name")) {
            handbookCategoryModel.name = jsonObject["name"].asString
        }

        // The snake_case key parent_id lands in the camelCase parentId property.
        if (jsonObject.hasValidValue("parent_id")) {
            handbookCategoryModel.parentId = jsonObject.parseInt("parent_id")
        }

        // sos is read through parseBoolean rather than asBoolean.
        if (jsonObject.hasValidValue("sos")) {
            handbookCategoryModel.sos = jsonObject.parseBoolean("sos")
        }

        return handbookCategoryModel
    }

}
