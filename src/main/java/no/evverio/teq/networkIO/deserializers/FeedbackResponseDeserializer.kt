/*
 * Turns a paged feedback reply into a FeedbackResponse. Each element of the data array is
 * converted to a FeedbackModel through FeedbackDeserializer and appended to feedbackList, and
 * recordsTotal is copied across when present. Missing keys leave the response as constructed.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import no.evverio.teq.models.FeedbackModel
import no.evverio.teq.models.response.FeedbackResponse
import no.evverio.teq.utils.hasValidValue
import no.evverio.teq.utils.parseInt

class FeedbackResponseDeserializer : JsonDeserializer<FeedbackResponse> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): FeedbackResponse {
        val feedbackResponse = FeedbackResponse()

        val jsonObject = json.asJsonObject

        if (jsonObject.hasValidValue("data")) {
            val jsonArray = jsonObject.getAsJsonArray("data")
            // A separate Gson instance is built on every call so that FeedbackModel elements are
            // routed to FeedbackDeserializer.
            val gson = GsonBuilder()
                .registerTypeAdapter(FeedbackModel::class.java, FeedbackDeserializer()).create()

            jsonArray.forEach { jsonElement ->
                val feedbackModel: FeedbackModel? = gson.fromJson(jsonElement, FeedbackModel::class.java)
                // Elements that come back null are skipped rather than added.
                feedbackModel?.let { feedbackResponse.feedbackList.add(it) }

            }
        }

        if (jsonObject.hasValidValue("recordsTotal")) {
            feedbackResponse.recordsTotal = jsonObject.parseInt("recordsTotal")
        }

        return feedbackResponse
    }
}
