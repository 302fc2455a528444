/*
 * Gson deserializer that builds a TimeSheetLogModel from one flat JSON object. Each key is copied
 * onto the model only when it passes the hasValidValue check, so absent keys leave the model's
 * defaults in place. Date strings go through parseDateInLocalTimeZone, and a null result also
 * leaves the field untouched. There is no try/catch here, so a malformed element makes the
 * exception reach the Gson caller.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import no.evverio.teq.models.TimeSheetLogModel
import no.evverio.teq.utils.hasValidValue
import no.evverio.teq.utils.parseDateInLocalTimeZone
import no.evverio.teq.utils.parseInt

class TimeSheetLogDeserializers: JsonDeserializer<TimeSheetLogModel>{
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): TimeSheetLogModel {

        val timeSheetLogModel = TimeSheetLogModel()
        // This throws if the element is not a JSON object.
        val values = json.asJsonObject

        if (values.hasValidValue("id"))
            timeSheetLogModel.id = values.parseInt("id")

        if (values.hasValidValue("create_date"))
            values.parseDateInLocalTimeZone("create_date")?.let {
                timeSheetLogModel.createDate = it
            }

        // The initial payable times and the current payable times come from separate keys and are
        // stored in separate model fields.
        if (values.hasValidValue("initial_payable_start_time"))
            values.parseDateInLocalTimeZone("initial_payable_start_time")?.let {
                timeSheetLogModel.initialPayableStart = it
            }

        if (values.hasValidValue("initial_payable_end_time"))
            values.parseDateInLocalTimeZone("initial_payable_end_time")?.let {
                timeSheetLogModel.initialPayableEnd = it
            }

        if (values.hasValidValue("payable_start_time"))
            values.parseDateInLocalTimeZone("payable_start_time")?.let {
                timeSheetLogModel.payableStart = it
            }

        if (values.hasValidValue("payable_end_time"))
            values.parseDateInLocalTimeZone("payable_end_time")?.let {
                timeSheetLogModel.payableEnd = it
            }

        if (values.hasValidValue("comments"))
            // asString throws if the value is an array or an object.
            timeSheetLogModel.comment = values["comments"].asString


        // The submitter's id and name fill the model's create-user fields.
        if (values.hasValidValue("submitted_by_id"))
            timeSheetLogModel.createUserId = values.parseInt("submitted_by_id")

        if (values.hasValidValue("submitted_by_name"))
            timeSheetLogModel.createUserName = values["submitted_by_name"].asString


        return timeSheetLogModel
    }
}
