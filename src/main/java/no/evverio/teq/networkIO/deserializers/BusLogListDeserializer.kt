/*
 * Maps an object with optional "total" and "result" keys into a BusLogListResponse. Each element
 * of "result" is turned into a BusLogModel by a Gson instance that routes that type through
 * BusLogDeserializer, and the models keep their array order.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import no.evverio.teq.models.BusLogModel
import no.evverio.teq.models.response.BusLogListResponse

class BusLogListDeserializer : JsonDeserializer<BusLogListResponse> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): BusLogListResponse {

        val response = BusLogListResponse()
        val jsonObject = json.asJsonObject
        // This Gson is rebuilt on every call, and the supplied context is never used, so entries
        // are parsed only through this local registration.
        val gson = GsonBuilder()
            .registerTypeAdapter(BusLogModel::class.java, BusLogDeserializer())
            .create();

        jsonObject.run {
            if (has("total")) {
                response.total = this.get("total").asInt
            }

            // Without "result", response.result keeps its constructor value. A non-array value
            // makes getAsJsonArray throw ClassCastException.
            if (has("result")) {
                val models = arrayListOf<BusLogModel>()
                val list = this.getAsJsonArray("result")
                for (entry in list){
                    models.add(gson.fromJson(entry, BusLogModel::class.java))
                }
                response.result = models
            }
        }
        return response
    }

}
