/*
 * Gson deserializer that builds a TimeSheetModel by hand. deserialize reads the day fields and the
 * categories itself and passes each element of "entries" to parseEntry, which fills one
 * TimeSheetEntryModel key by key. Every read is guarded by hasValidValue. A present value that
 * Gson's accessors cannot convert, such as a non-numeric "id" or a non-object array element,
 * throws out of deserialize.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

import no.evverio.teq.features.timeSheet.TimeSheetEntryCategoryModel
import no.evverio.teq.models.TimeSheetEntryModel
import no.evverio.teq.models.TimeSheetModel
import no.evverio.teq.utils.getDateObject
import no.evverio.teq.utils.hasValidValue

/**
 * One day of the time sheet: "date" (yyyy-MM-dd), "total_time", its "entries" and its summary
 * "categories" ({"name","value"}). Absent or null keys leave the model defaults.
 */
class TimeSheetModelDeserializer : JsonDeserializer<TimeSheetModel> {

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): TimeSheetModel {
        val model = TimeSheetModel()
        // asJsonObject throws IllegalStateException when the top-level element is an array or a
        // primitive.
        val jsonObj = json.asJsonObject

        if (jsonObj.hasValidValue("date")) {
            model.date = getDateObject(jsonObj.get("date").asString, "yyyy-MM-dd")
        }
        if (jsonObj.hasValidValue("total_time")) {
            // Kept as the raw string, unparsed, so whatever duration format the server sends
            // passes through as is.
            model.totalTime = jsonObj.get("total_time").asString
        }
        if (jsonObj.hasValidValue("entries")) {
            // Entries are appended in array order. An empty array adds none, and any element that
            // is not an object throws.
            jsonObj.get("entries").asJsonArray.forEach { model.entryList.add(parseEntry(it.asJsonObject)) }
        }
        if (jsonObj.hasValidValue("categories")) {
            jsonObj.get("categories").asJsonArray.forEach {
                // A category is added even when both keys are missing. {"name":"Overtime"} gives
                // one category with that name and the default value.
                val category = TimeSheetEntryCategoryModel()
                val categoryObj = it.asJsonObject
                if (categoryObj.hasValidValue("name")) category.categoryName = categoryObj.get("name").asString
                if (categoryObj.hasValidValue("value")) category.categoryValue = categoryObj.get("value").asString
                model.categoryList.add(category)
            }
        }
        return model
    }

    private fun parseEntry(jsonObj: JsonObject): TimeSheetEntryModel {
        val entry = TimeSheetEntryModel()
        // Gson's asInt also accepts numeric strings, so "42" and 42 both give 42.
        if (jsonObj.hasValidValue("id")) entry.id = jsonObj.get("id").asInt
        if (jsonObj.hasValidValue("driver_id")) entry.driverId = jsonObj.get("driver_id").asInt
        if (jsonObj.hasValidValue("reg")) entry.reg = jsonObj.get("reg").asString
        if (jsonObj.hasValidValue("cat")) entry.cat = jsonObj.get("cat").asString
        if (jsonObj.hasValidValue("description")) entry.description = jsonObj.get("description").asString
        // asBoolean parses non-boolean primitives as text. "true" gives true, but a numeric 1
        // becomes "1" and gives false.
        if (jsonObj.hasValidValue("is_log")) entry.isLog = jsonObj.get("is_log").asBoolean
        if (jsonObj.hasValidValue("action")) entry.action = jsonObj.get("action").asInt
        if (jsonObj.hasValidValue("payable_time")) entry.payableTime = jsonObj.get("payable_time").asString
        if (jsonObj.hasValidValue("trip_id")) entry.tripId = jsonObj.get("trip_id").asInt
        if (jsonObj.hasValidValue("deviation_color")) entry.deviationColor = jsonObj.get("deviation_color").asString
        if (jsonObj.hasValidValue("is_paid")) entry.isPaid = jsonObj.get("is_paid").asBoolean
        if (jsonObj.hasValidValue("approved")) entry.approved = jsonObj.get("approved").asBoolean
        if (jsonObj.hasValidValue("create_uid")) entry.createUid = jsonObj.get("create_uid").asInt
        if (jsonObj.hasValidValue("address_from")) entry.addressFrom = jsonObj.get("address_from").asString
        if (jsonObj.hasValidValue("address_to")) entry.addressTo = jsonObj.get("address_to").asString
        return entry
    }
}
