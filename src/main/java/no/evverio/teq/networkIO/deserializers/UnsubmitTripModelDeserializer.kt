/*
 * Turns a JSON object holding a trip_list array into an UnsubmitTripModel: deserialize walks the
 * array and hands each element to parseTripModel, which copies id, gen_tid, partner_name, from and
 * to onto a fresh TripModel. Keys that are absent or JSON null are skipped through hasValidValue,
 * so those fields keep the model's defaults.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

import no.evverio.teq.features.timeSheet.createTimeSheet.UnsubmitTripModel

class UnsubmitTripModelDeserializer : JsonDeserializer<UnsubmitTripModel> {

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): UnsubmitTripModel {
        val unsubmitTripModel = UnsubmitTripModel()
        // A missing trip_list key or a non-array value makes this line throw, so the whole
        // response fails instead of giving an empty list.
        val tripListArray = json.asJsonObject.get("trip_list").asJsonArray
        val tripListModel = arrayListOf<UnsubmitTripModel.TripModel>()

        tripListArray.forEach { jsonTripElement ->
            val jsonTripObj = jsonTripElement.asJsonObject
            // Each element must be a JSON object, since asJsonObject throws on a primitive or null
            // entry; list order follows the array.
            tripListModel.add(parseTripModel(jsonTripObj))
        }

        unsubmitTripModel.tripList = tripListModel
        return unsubmitTripModel
    }

    fun parseTripModel(jsonObj: JsonObject): UnsubmitTripModel.TripModel {
        val tripModel = UnsubmitTripModel.TripModel()
        // A present but mistyped value is not caught here, so an id of "abc" makes asInt throw out
        // of deserialize.
        if (hasValidValue(jsonObj, "id")) {
            tripModel.tripId = jsonObj.get("id").asInt
        }

        if (hasValidValue(jsonObj, "gen_tid")) {
            tripModel.tripName = jsonObj.get("gen_tid").asString
        }

        if (hasValidValue(jsonObj, "partner_name")) {
            tripModel.customerName = jsonObj.get("partner_name").asString
        }

        if (hasValidValue(jsonObj, "from")) {
            tripModel.addressFrom = jsonObj.get("from").asString
        }

        if (hasValidValue(jsonObj, "to")) {
            tripModel.addressTo = jsonObj.get("to").asString
        }
        return tripModel
    }

    // validate key present in json and its not null
    private fun hasValidValue(jsonObj: JsonObject, key: String): Boolean {
        if (jsonObj.has(key)) {
            val json = jsonObj.get(key)
            if (!json.isJsonNull) {
                return true
            }
        }
        return false
    }

}
