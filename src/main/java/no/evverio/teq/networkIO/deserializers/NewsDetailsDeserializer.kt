package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import no.evverio.teq.models.NewsDetailsModel
import no.evverio.teq.utils.convertUtcDateToLocal
import no.evverio.teq.utils.hasValidValue
import no.evverio.teq.utils.parseUtcToDateTime

/**===================================
 *  NewsDetailsDeserializer
 *  Implementation of the Gson Deserializer for the NewsDetailsResponse
 ====================================*/
class NewsDetailsDeserializer : JsonDeserializer<NewsDetailsModel> {

    /** ==================================================================
     *  Overriding the deserialize method of the Deserializer instance
     *
     *  @param json    : JsonElement  ;; - current json object in the server response
     *  @param typeOfT : Type         ;; - current type of the object
     *  @param context : JsonDeserializationContext         ;; - current context
     *
     *  @return NewsDetailsModel a fully deserialized news details object which can be utilized locally
     ===================================================================*/
    override fun deserialize(
            json: JsonElement,
            typeOfT: Type?,
            context: JsonDeserializationContext?
    ): NewsDetailsModel {
        //getting the json object from the current json
        val jsonObj = json.asJsonObject

        //creating a new instance of the news details model
        //we are going to insert attributes into the object
        val model = NewsDetailsModel()

        // Keys missing from the response leave the model's default values in place; only the keys
        // present are copied over.
        if (jsonObj.has("id"))
            model.id = jsonObj.get("id").asInt
        if (jsonObj.has("title"))
            model.title = jsonObj.get("title").asString
        if (jsonObj.has("body"))
            model.body = jsonObj.get("body").asString
        if (jsonObj.has("new"))
            model.isNew = jsonObj.get("new").asBoolean
        if (jsonObj.has("publish"))
            model.publish = jsonObj.get("publish").asBoolean
        if (jsonObj.has("publish_date"))

            // A JSON null publish_date is skipped and leaves the default date. Otherwise the UTC
            // string is parsed and converted to local time before it is stored.
            if (jsonObj.get("publish_date").isJsonNull.not()) {
                val dateString = jsonObj.get("publish_date").asString
                model.publish_date =
                        convertUtcDateToLocal(dateString.parseUtcToDateTime())
            }

        if (jsonObj.has("view_count"))
            model.view_count = jsonObj.get("view_count").asInt

        // The image URL is not the value of image_url itself. It is the "img" key inside the
        // image_url object, and it is read only when that key holds a non-null value.
        if (hasValidValue(jsonObj, "image_url")) {

            val imageObj = jsonObj.get("image_url").asJsonObject
            if (imageObj.has("img"))
                if (imageObj.get("img").isJsonNull.not())
                    model.image_url = imageObj.get("img").asString
        }

        if (jsonObj.has("author"))
            model.author = jsonObj.get("author").asInt

        if (jsonObj.has("author_name"))
            model.author_name = jsonObj.get("author_name").asString

        // The prev_obj and next_obj ids may be JSON null, for example at the first or last item.
        // Null leaves the default value in place.
        if (jsonObj.has("prev_obj"))
            if (jsonObj.get("prev_obj").isJsonNull.not())
                model.prev_obj = jsonObj.get("prev_obj").asInt

        if (jsonObj.has("next_obj"))
            if (jsonObj.get("next_obj").isJsonNull.not())
                model.next_obj = jsonObj.get("next_obj").asInt

        if (jsonObj.has("is_news_bookmarked"))
            model.is_news_bookmarked = jsonObj.get("is_news_bookmarked").asBoolean

        return model
    }
}
