/*
 * Builds one BusLogModel from a Gson JSON element that is either an object or an array of objects.
 * When it is an array, only the last entry is read. Each known key is copied into its matching
 * model field. The keys id and pk are read whenever present. Every other key is read only when
 * hasValidValue accepts it. Any field that is not read keeps the value the BusLogModel constructor
 * gave it.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

import no.evverio.teq.models.BusLogModel
import no.evverio.teq.utils.hasValidValue

class BusLogDeserializer : JsonDeserializer<BusLogModel> {

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): BusLogModel {

        // Stays unassigned when json is an empty array, because forEach then runs no body, so the
        // first access at the run block throws UninitializedPropertyAccessException.
        lateinit var searchableJsonObject: JsonObject
        try {
            // asJsonObject throws IllegalStateException for any element that is not an object,
            // which is what sends arrays to the catch branch. A primitive or JSON null fails again
            // in that branch on asJsonArray, and that error leaves this method.
            searchableJsonObject = json.asJsonObject
        } catch (e: Exception) {
            // An array response is read through its last entry
            json.asJsonArray.forEach { searchableJsonObject = it.asJsonObject }
        }

        val busLog = BusLogModel()

        searchableJsonObject.run {
            // These two checks use plain has(), so a key holding JSON null would reach asInt,
            // which throws for JsonNull.
            if (has("id")) {
                busLog.id = this.get("id").asInt
            }

            // pk is checked after id, so it wins when both are present: {"id":3,"pk":7} yields id
            // 7.
            if (has("pk")) {
                busLog.id = this.get("pk").asInt
            }

            // From here on, each key is read only when hasValidValue(this, key) returns true.
            // Otherwise the field is left untouched.
            if(hasValidValue(this, "admin_comment")){
                busLog.adminComment = this.get("admin_comment").asString
            }

            if(hasValidValue(this, "create_date")){
                busLog.createDate = this.get("create_date").asString
            }

            if(hasValidValue(this, "extra_cleaning_comments")){
                busLog.extraCleaningComments = this.get("extra_cleaning_comments").asString
            }

            if(hasValidValue(this, "window_crack_status")){
                busLog.windowCrackStatus = this.get("window_crack_status").asString
            }

            if(hasValidValue(this, "write_uid")){
                // For a primitive, asInt also parses numeric strings, so "write_uid":"5" gives 5,
                // while "abc" throws NumberFormatException.
                busLog.writeUid = this.get("write_uid").asInt
            }

            if(hasValidValue(this, "damage_status_withdrawal")){
                busLog.damageStatusWithdrawal = this.get("damage_status_withdrawal").asString
            }

            if(hasValidValue(this, "driver_id")){
                busLog.driverId = this.get("driver_id").asInt
            }

            if(hasValidValue(this, "damage_comments_return")){
                busLog.damageCommentsReturn = this.get("damage_comments_return").asString
            }

            if(hasValidValue(this, "damage_comments_withdrawal")){
                busLog.damageCommentsWithdrawal = this.get("damage_comments_withdrawal").asString
            }

            if(hasValidValue(this, "cleaning_status")){
                busLog.cleaningStatus = this.get("cleaning_status").asString
            }

            if(hasValidValue(this, "is_send")){
                // asBoolean on a string primitive parses it, so "true" gives true and any other
                // text, such as "yes", gives false.
                busLog.isSend = this.get("is_send").asBoolean
            }

            if(hasValidValue(this, "cleaning_window")){
                busLog.cleaningWindow = this.get("cleaning_window").asBoolean
            }

            if(hasValidValue(this, "is_approved")){
                busLog.isApproved = this.get("is_approved").asBoolean
            }

            if(hasValidValue(this, "window_crack_comments")){
                busLog.windowCrackComments = this.get("window_crack_comments").asString
            }

            if(hasValidValue(this, "bus_whole_day_comments")){
                busLog.busWholeDayComments = this.get("bus_whole_day_comments").asString
            }

            if(hasValidValue(this, "other")){
                busLog.other = this.get("other").asBoolean
            }

            if(hasValidValue(this, "daily_routines_comments")){
                // The JSON key is plural (daily_routines_comments), while the property it fills is
                // dailyRoutineComments.
                busLog.dailyRoutineComments = this.get("daily_routines_comments").asString
            }

            if(hasValidValue(this, "damage_status_return")){
                busLog.damageStatusReturn = this.get("damage_status_return").asString
            }

            if(hasValidValue(this, "create_uid")){
                busLog.createUid = this.get("create_uid").asInt
            }

            if(hasValidValue(this, "vehicle_id")){
                busLog.vehicleId = this.get("vehicle_id").asInt
            }

            if(hasValidValue(this, "bus_whole_day_status")){
                busLog.busWholeDayStatus = this.get("bus_whole_day_status").asString
            }

            if(hasValidValue(this, "extra_cleaning_status")){
                busLog.extraCleaningStatus = this.get("extra_cleaning_status").asString
            }

            if(hasValidValue(this, "write_date")){
                busLog.writeDate = this.get("write_date").asString
            }

            if(hasValidValue(this, "cleaning_comments")){
                busLog.cleaningComments = this.get("cleaning_comments").asString
            }

            if(hasValidValue(this, "straighten_status")){
                busLog.straightenStatus = this.get("straighten_status").asString
            }

            if(hasValidValue(this, "straighten_comments")){
                busLog.straightenComments = this.get("straighten_comments").asString
            }

            if(hasValidValue(this, "other_comments")){
                busLog.otherComments = this.get("other_comments").asString
            }

            if(hasValidValue(this, "daily_routines")){
                busLog.dailyRoutines = this.get("daily_routines").asBoolean
            }

            if(hasValidValue(this, "taken_out_trash_comments")){
                busLog.takenOutTrashComments = this.get("taken_out_trash_comments").asString
            }

            if(hasValidValue(this, "cleaning_window_comments")){
                busLog.cleaningWindowComments = this.get("cleaning_window_comments").asString
            }

            if(hasValidValue(this, "taken_out_trash")){
                busLog.takenOutTrash = this.get("taken_out_trash").asBoolean
            }
        }

        // A new model is built on every call, and no state is kept between calls.
        return busLog
    }
}
