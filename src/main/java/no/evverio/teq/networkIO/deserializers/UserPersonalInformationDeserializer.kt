/*
 * Builds a UserPersonalInformationModel from a flat JSON object, copying each known key only when
 * it is present and not JSON null and otherwise leaving the model's default. The employee id and
 * the hiring date go through helpers that log and fall back instead of throwing, while the string
 * fields are read with asString directly.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import java.lang.reflect.Type
import java.util.Date

import no.evverio.teq.models.UserPersonalInformationModel
import no.evverio.teq.utils.convertUtcDateToLocal
import no.evverio.teq.utils.parseUtcToDateTime

class UserPersonalInformationDeserializer : JsonDeserializer<UserPersonalInformationModel> {

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): UserPersonalInformationModel {
        val userPersonalInformation = UserPersonalInformationModel()
        val jsonObj = json.asJsonObject

        if (hasValidValue(jsonObj, "employee_id")) {
            userPersonalInformation.employeeId = parseInt(jsonObj, "employee_id")
        }

        if (hasValidValue(jsonObj, "employee_name")) {
            userPersonalInformation.name = jsonObj.get("employee_name").asString
        }

        if (hasValidValue(jsonObj, "hiring_date")) {
            userPersonalInformation.hiringDate = getDateInLocalTimeZone(jsonObj, "hiring_date")
        }

        // These string reads are unguarded, so an object value under mobile, address or
        // emergency_contact makes asString throw.
        if (hasValidValue(jsonObj, "mobile")) {
            userPersonalInformation.mobile = jsonObj.get("mobile").asString
        }

        if (hasValidValue(jsonObj, "address")) {
            userPersonalInformation.address = jsonObj.get("address").asString
        }

        if (hasValidValue(jsonObj, "emergency_contact")) {
            userPersonalInformation.emergencyContact = jsonObj.get("emergency_contact").asString
        }
        return userPersonalInformation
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

    /**
     * Returns the value as an Int, or logs and returns 0 when Gson cannot read it as a number, so
     * "42" gives 42 while "abc" gives 0.
     */
    private fun parseInt(jsonObj: JsonObject, key: String): Int {
        try {
            return jsonObj.get(key).asInt
        } catch (e: Exception) {
            Logger.e("JSON = $jsonObj  don't contain int for $key")
        }
        return 0
    }

    /**
     * Reads the value as text, parses it with the yyyy-MM-dd pattern through parseUtcToDateTime
     * and passes the result to convertUtcDateToLocal. Any exception along the way is logged and
     * null is returned, leaving hiringDate null.
     */
    private fun getDateInLocalTimeZone(jsonObj: JsonObject, key: String): Date? {
        try {
            val utcDate = jsonObj.get(key).asString
            return convertUtcDateToLocal(parseUtcToDateTime(utcDate, "yyyy-MM-dd"))
        } catch (e: Exception) {
            Logger.e("Error:  ${e.message}")
        }
        return null
    }

}
