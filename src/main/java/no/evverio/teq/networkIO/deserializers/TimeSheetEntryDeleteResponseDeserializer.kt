/*
 * Gson deserializer that turns a delete response into a TimeSheetEntryDeleteResponse by reading
 * the status inside the "data" object. Any parsing error is logged, and the response is still
 * returned.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.orhanobut.logger.Logger

import java.lang.reflect.Type

import no.evverio.teq.networkIO.responsePojo.TimeSheetEntryDeleteResponse
import no.evverio.teq.utils.hasValidValue

class TimeSheetEntryDeleteResponseDeserializer: JsonDeserializer<TimeSheetEntryDeleteResponse> {
    override fun deserialize(
            json: JsonElement,
            typeOfT: Type?,
            context: JsonDeserializationContext?): TimeSheetEntryDeleteResponse {

        val response = TimeSheetEntryDeleteResponse()

        try{
            // This throws if "data" is missing or is not an object; the catch below then returns
            // the response with its constructor defaults.
            val jsonData = json.asJsonObject["data"].asJsonObject

            if(jsonData.hasValidValue("status")){
                response.message = jsonData.get("status").asString
                // The match ignores case, so "SUCCESS" gives true and "failed" gives false.
                response.isSuccess = response.message!!.toLowerCase() == "success"
            }

        }catch (ex: Exception){
            Logger.e("Error:  " + ex.message)
        }

        return response
    }
}
