/*
 * Builds a FeedbackModel from one JSON object by copying each recognised key into the matching
 * model property. Every key is checked with hasValidValue first, so a key that fails that check
 * leaves the property at whatever the freshly constructed model holds. Numeric keys go through
 * parseInt or parseDouble, and text keys are read directly with asString.
 * FeedbackResponseDeserializer registers this class, so each element of its data array passes
 * through here.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import no.evverio.teq.models.FeedbackModel
import no.evverio.teq.utils.hasValidValue
import no.evverio.teq.utils.parseDouble
import no.evverio.teq.utils.parseInt

class FeedbackDeserializer : JsonDeserializer<FeedbackModel> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): FeedbackModel {
        val feedbackModel = FeedbackModel()

        // Gson's asJsonObject throws if the element is an array or a primitive, so the caller must
        // pass a single JSON object.
        val jsonObject = json.asJsonObject

        if (jsonObject.hasValidValue("id")) {
            feedbackModel.id = jsonObject.parseInt("id")
        }

        if (jsonObject.hasValidValue("trip_id")) {
            feedbackModel.trip_id = jsonObject.parseInt("trip_id")
        }

        if (jsonObject.hasValidValue("gen_tid")) {
            feedbackModel.gen_tid = jsonObject["gen_tid"].asString
        }
        if (jsonObject.hasValidValue("trip_date")) {
            feedbackModel.trip_date = jsonObject["trip_date"].asString
        }

        if (jsonObject.hasValidValue("vehicle_id")) {
            feedbackModel.vehicle_id = jsonObject.parseInt("vehicle_id")
        }
        if (jsonObject.hasValidValue("vehicle_name")) {
            feedbackModel.vehicle_name = jsonObject["vehicle_name"].asString
        }

        if (jsonObject.hasValidValue("customer_id")) {
            feedbackModel.customer_id = jsonObject.parseInt("customer_id")
        }
        if (jsonObject.hasValidValue("customer_name")) {
            feedbackModel.customer_name = jsonObject["customer_name"].asString
        }

        if (jsonObject.hasValidValue("driver_id")) {
            feedbackModel.driver_id = jsonObject.parseInt("driver_id")
        }

        if (jsonObject.hasValidValue("driver_name")) {
            feedbackModel.driver_name = jsonObject["driver_name"].asString
        }

        // Both avg_rating_for_driver and rating fill the same rating property; because rating is
        // checked second, it wins when both are present, e.g. 4.2 and 5 leave rating at 5.
        if (jsonObject.hasValidValue("avg_rating_for_driver")) {
            feedbackModel.rating = jsonObject.parseDouble("avg_rating_for_driver")
        }

        if (jsonObject.hasValidValue("rating")) {
            feedbackModel.rating = jsonObject.parseDouble("rating")
        }

        if (jsonObject.hasValidValue("total_score")) {
            feedbackModel.total_score = jsonObject.parseDouble("total_score")
        }

        if (jsonObject.hasValidValue("comment")) {
            feedbackModel.comment = jsonObject["comment"].asString
        }

        if (jsonObject.hasValidValue("type")) {
            feedbackModel.type = jsonObject["type"].asString
        }

        // The model is returned even if no key matched, so an empty object yields a model holding
        // only its constructed values.
        return feedbackModel
    }

}
