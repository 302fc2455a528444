package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

import no.evverio.teq.models.DeviationModel
import no.evverio.teq.utils.hasValidValue
import no.evverio.teq.utils.parseBoolean
import no.evverio.teq.utils.parseDateInLocalTimeZone
import no.evverio.teq.utils.parseInt

/**
 * Deserializer for deviation module
 */
class DeviationDeserializer: JsonDeserializer<DeviationModel>{

    /**
     * Each field is set only when hasValidValue passes for its key. Otherwise it keeps whatever
     * DeviationModel() starts with, so a missing key never throws.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): DeviationModel {
        // Create a new object of deviation
        val obj = DeviationModel()

        // Get the root object
        val jsonObject: JsonObject = json.asJsonObject

        // Check for id and parse it into object
        if (jsonObject.hasValidValue("id"))
            obj.id = jsonObject.parseInt("id")

        // Check for title and parse it into object
        if (jsonObject.hasValidValue("title"))
            // String fields use asString, which throws if the value is a JSON object.
            obj.title = jsonObject.get("title").asString

        // Check for category and parse it into object
        if (jsonObject.hasValidValue("category"))
            // The numeric "category" key fills categoryId. The readable name comes separately from
            // "category_name".
            obj.categoryId = jsonObject.parseInt("category")

        // Check for category name and parse it into object
        if (jsonObject.hasValidValue("category_name"))
            obj.categoryName = jsonObject.get("category_name").asString


        // Check for partner id and parse it into object
        if (jsonObject.hasValidValue("partner_id"))
            obj.partnerId = jsonObject.parseInt("partner_id")

        // Check for submitted by person name and parse it into object
        if (jsonObject.hasValidValue("submitted_by_name"))
            obj.submittedByName = jsonObject.get("submitted_by_name").asString

        // Check for submitted by and parse it into object
        if (jsonObject.hasValidValue("submitted_by"))
            obj.submittedById = jsonObject.parseInt("submitted_by")

        // Check for trip and parse it into object
        if (jsonObject.hasValidValue("attached_trip"))
            // "attached_trip" is the numeric trip id, while the trip's name comes from "gen_tid"
            // below.
            obj.tripId = jsonObject.parseInt("attached_trip")

        // Check for attached trip name and parse it into object
        if (jsonObject.hasValidValue("gen_tid"))
            obj.tripName = jsonObject.get("gen_tid").asString

        // Check for trip type and parse it into object
        if (jsonObject.hasValidValue("attached_trip_type"))
            obj.tripType = jsonObject.get("attached_trip_type").asString

        // check for auto deviation
        if(jsonObject.hasValidValue("auto_deviation"))
            obj.isAutoDeviation = jsonObject.parseBoolean("auto_deviation")

        // Check for vehicle id and parse it into object
        if (jsonObject.hasValidValue("vehicle_id"))
            obj.vehicleId = jsonObject.parseInt("vehicle_id")

        // Check for vehicle name and parse it into object
        if (jsonObject.hasValidValue("vehicle_name"))
            obj.vehicleName = jsonObject.get("vehicle_name").asString

        // Check for responsible and parse it into object
        if (jsonObject.hasValidValue("responsible"))
            obj.responsible = jsonObject.get("responsible").asString

        // Check for responsible person ID and parse it into object
        if (jsonObject.hasValidValue("responsible_person_id"))
            obj.responsiblePerseonId = jsonObject.parseInt("responsible_person_id")

        // Check for status and parse it into object
        if (jsonObject.hasValidValue("status"))
            obj.status = jsonObject.get("status").asString

        // Check for admin comment and parse it into object
        if (jsonObject.hasValidValue("admin_comment"))
            obj.adminComment = jsonObject.get("admin_comment").asString

        // Check for description and parse it into object
        if (jsonObject.hasValidValue("description"))
            obj.description = jsonObject.get("description").asString

        // check for note
        if(jsonObject.hasValidValue("note")){
            obj.note = jsonObject.get("note").asString
        }

        // All three date fields go through parseDateInLocalTimeZone, so they are read the same
        // way.
        if (jsonObject.hasValidValue("date_of_event"))
            obj.dateOfEvent = jsonObject.parseDateInLocalTimeZone("date_of_event")

        // Check for customer name and parse it into object
        if (jsonObject.hasValidValue("customer_name"))
            obj.customerName = jsonObject.get("customer_name").asString

        // Check for date of action and parse it into object
        if (jsonObject.hasValidValue("date_of_action"))
            obj.dateOfAction = jsonObject.parseDateInLocalTimeZone("date_of_action")

        // Check for deviation cause and parse it into object
        if(jsonObject.hasValidValue("deviation_cause"))
            obj.deviationCause = jsonObject.get("deviation_cause").asString

        // Check for mitigation description and parse it into object
        if(jsonObject.hasValidValue("mitigation_desc"))
            // The three mitigation_* keys fill the meditation* properties of the model.
            obj.meditationNote = jsonObject.get("mitigation_desc").asString

        // Check for mitigation date and parse it into object
        if (jsonObject.hasValidValue("mitigation_date"))
            obj.meditationDate = jsonObject.parseDateInLocalTimeZone("mitigation_date")

        // Check for mitigation responsible person name and parse it into object
        if (jsonObject.hasValidValue("mitigation_responsible_person"))
            obj.meditationPersonName = jsonObject.get("mitigation_responsible_person").asString

        if (jsonObject.hasValidValue("process_note"))
            obj.processNote = jsonObject.get("process_note").asString

        // Absent or invalid keys leave their model defaults untouched.
        return obj
    }

}
