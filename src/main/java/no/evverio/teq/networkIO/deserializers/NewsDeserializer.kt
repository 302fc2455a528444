/*
 * Builds a NewsModel from one news item JSON object for Gson, reading each key only when it is
 * present and not JSON null, so missing or null values leave the model's defaults. publish_date
 * goes through a UTC parse followed by local conversion, and the image URL is taken from a nested
 * object.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import no.evverio.teq.models.NewsModel
import no.evverio.teq.utils.convertUtcDateToLocal
import no.evverio.teq.utils.hasValidValue
import no.evverio.teq.utils.parseUtcToDateTime

class NewsDeserializer : JsonDeserializer<NewsModel> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): NewsModel {
        val jsonObject = json.asJsonObject
        val model = NewsModel()

        // Both checks are needed: has rejects an absent key, and isJsonNull rejects an explicit
        // null, on which Gson's asInt would throw.
        if (jsonObject.has("id")) {
            if(!jsonObject.get("id").isJsonNull) {
                model.id = jsonObject.get("id").asInt
            }
        }

        if (jsonObject.has("title")) {
            if(!jsonObject.get("title").isJsonNull) {
                model.title = jsonObject.get("title").asString
            }
        }

        if (jsonObject.has("body")) {
            if(!jsonObject.get("body").isJsonNull) {
                model.body = jsonObject.get("body").asString
            }
        }

        // The JSON key "new" fills the isNew property.
        if (jsonObject.has("new")) {
            if(!jsonObject.get("new").isJsonNull) {
                model.isNew = jsonObject.get("new").asBoolean
            }
        }

        if (jsonObject.has("publish")) {
            if(!jsonObject.get("publish").isJsonNull) {
                model.publish = jsonObject.get("publish").asBoolean
            }
        }

        if (jsonObject.has("publish_date")) {
            if(!jsonObject.get("publish_date").isJsonNull) {
                // The string is parsed with parseUtcToDateTime and the result handed to
                // convertUtcDateToLocal before it is stored.
                model.publish_date = convertUtcDateToLocal(parseUtcToDateTime(jsonObject.get("publish_date").asString))
            }
        }

        if (jsonObject.has("view_count")) {
            if(!jsonObject.get("view_count").isJsonNull) {
                model.view_count = jsonObject.get("view_count").asInt
            }
        }

        // The image URL is nested inside an "image_url" object under "img"
        if (jsonObject.hasValidValue("image_url")) {
            // asJsonObject runs only after hasValidValue returns true for image_url; Gson's
            // asJsonObject throws if the value is not a JSON object.
            val imageJsonObject = jsonObject.get("image_url").asJsonObject
            // The same presence and null checks guard img, so an image_url object without a usable
            // img leaves image_url unset.
            if(imageJsonObject.has("img")) {
                if(!imageJsonObject.get("img").isJsonNull) {
                    model.image_url = imageJsonObject.get("img").asString
                }
            }
        }

        if (jsonObject.has("author")) {
            if(!jsonObject.get("author").isJsonNull) {
                model.author = jsonObject.get("author").asInt
            }
        }

        if (jsonObject.has("author_name")) {
            if(!jsonObject.get("author_name").isJsonNull) {
                model.author_name = jsonObject.get("author_name").asString
            }
        }

        // Returned with any unmatched fields still at their defaults.
        return model
    }

}
