/*
 * Turns a response whose data field is a string holding an encoded JSON array into an
 * EmailFeedbackResponse. Only the first element of that array becomes the EmailFeedbackModel.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParser

import java.lang.reflect.Type

import no.evverio.teq.models.response.EmailFeedbackModel
import no.evverio.teq.models.response.EmailFeedbackResponse
import no.evverio.teq.utils.hasValidValue

class EmailFedbackDeserializer : JsonDeserializer<EmailFeedbackResponse>{

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): EmailFeedbackResponse {
        val model = EmailFeedbackResponse()
        val jsonObject = json.asJsonObject

        val jsonParser = JsonParser()

        //check for data
        if(jsonObject.hasValidValue("data")){
            // data holds text, so it is parsed a second time. asJsonArray throws if that text is
            // not an array, and dataArray[0] throws if the array is empty.
            val dataArray = jsonParser.parse(jsonObject.get("data").asString).asJsonArray
            // A plain Gson() with no registered adapters maps the element onto the model's fields.
            val feedback = Gson().fromJson(dataArray[0],EmailFeedbackModel::class.java)
            model.emailFeedback = feedback
        }


        return model
    }

}
