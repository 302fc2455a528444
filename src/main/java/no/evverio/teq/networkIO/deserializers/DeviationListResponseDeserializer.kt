package no.evverio.teq.networkIO.deserializers

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

import no.evverio.teq.models.DeviationModel
import no.evverio.teq.networkIO.responsePojo.DeviationListResponsePojo
import no.evverio.teq.utils.hasValidValue
import no.evverio.teq.utils.parseInt

/**
 * Deserializer for deviation list response
 */
class DeviationListResponseDeserializer: JsonDeserializer<DeviationListResponsePojo>{

    /**
     * totalItem comes from "total_deviation", not from the number of parsed items, so the two can
     * differ.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): DeviationListResponsePojo {
        // Create a new response object
        val obj = DeviationListResponsePojo()

        // Get the root object
        val jsonObject: JsonObject = json.asJsonObject

        // Check if root object has valid value for key "total_deviation"
        if(jsonObject.hasValidValue("total_deviation"))
            obj.totalItem = jsonObject.parseInt("total_deviation")

        // Check if root object has valid value for key "deviation"
        if(jsonObject.hasValidValue("deviation")){
            // Get the array of deviation items and loop through them
            val array: JsonArray = jsonObject.get("deviation").asJsonArray

            // Create a GSON for deserializing DeviationModel
            val gson: Gson = GsonBuilder()
                    .registerTypeAdapter(DeviationModel::class.java,DeviationDeserializer())
                    .create()

            // A separate Gson with DeviationDeserializer registered parses each element. The
            // context argument is never used.
            array.forEach {
                // Deserialize each deviation and add it to the array
                val deviationModel = gson.fromJson(it, DeviationModel::class.java)

                // fromJson returns null for a JSON null element. Such entries are skipped, so
                // items never holds null.
                if(deviationModel!=null)
                    obj.items.add(deviationModel!!)
            }
        }
        // Without a valid "deviation" key, items stays as the response object starts.
        return obj
    }

}
