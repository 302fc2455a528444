/*
 * Maps one handbook post JSON object onto a HandbookPostModel, copying each known key only when
 * hasValidValue accepts it and leaving the model's constructed value otherwise.
 * HandbookDeserializer calls it for every element of both its post and result arrays.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import no.evverio.teq.models.HandbookPostModel
import no.evverio.teq.utils.hasValidValue
import no.evverio.teq.utils.parseBoolean
import no.evverio.teq.utils.parseInt

class HandbookPostDeserializer : JsonDeserializer<HandbookPostModel> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): HandbookPostModel {
        // A new model is created per call, so nothing carries over from one post to the next.
        val handbookPostModel = HandbookPostModel()
        val jsonObject = json.asJsonObject

        if (jsonObject.hasValidValue("id")) {
            handbookPostModel.id = jsonObject.parseInt("id")
        }

        if (jsonObject.hasValidValue("title")) {
            handbookPostModel.title = jsonObject["title"].asString
        }

        // Snake_case keys such as category_id, short_description and order_no are stored in
        // camelCase properties.
        if (jsonObject.hasValidValue("category_id")) {
            handbookPostModel.categoryId = jsonObject.parseInt("category_id")
        }

        if (jsonObject.hasValidValue("short_description")) {
            handbookPostModel.shortDescription = jsonObject["short_description"].asString
        }

        if (jsonObject.hasValidValue("description")) {
            handbookPostModel.description = jsonObject["description"].asString
        }

        // is_active and sos go through parseBoolean rather than asBoolean.
        if (jsonObject.hasValidValue("is_active")) {
            handbookPostModel.isActive = jsonObject.parseBoolean("is_active")
        }


        if (jsonObject.hasValidValue("sos")) {
            handbookPostModel.sos = jsonObject.parseBoolean("sos")
        }

        if (jsonObject.hasValidValue("order_no")) {
            handbookPostModel.orderNo = jsonObject.parseInt("order_no")
        }

        return handbookPostModel
    }
}
