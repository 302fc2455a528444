/*
 * Gson deserializer that builds a SessionModel from the "user" object of a reply, copying
 * identity, company, URL, SMS and GPS settings field by field. Each field is set only when its key
 * is present, so absent keys leave the model defaults. A private helper can decode Base64 image
 * data and save it as a PNG file, returning its path.
 */
package no.evverio.teq.networkIO.deserializers

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.orhanobut.logger.Logger

import java.io.File
import java.io.FileOutputStream
import java.lang.reflect.Type

import no.evverio.teq.models.SessionModel
import no.evverio.teq.utils.TEMP_FILE_DIR
import no.evverio.teq.utils.hasValidValue
import no.evverio.teq.utils.parseDouble
import no.evverio.teq.utils.parseInt

class SessionDeserializer : JsonDeserializer<SessionModel> {
    override fun deserialize(
            json: JsonElement,
            typeOfT: Type?,
            context: JsonDeserializationContext?
    ): SessionModel {
        // The reply must hold a "user" object, and there is no try block here, so if it is missing
        // or not an object the exception propagates out of deserialize.
        val userObj = json.asJsonObject["user"].asJsonObject
        val model = SessionModel()
        // These keys are checked only for presence, while image, banner_url and the sms keys below
        // also skip JSON null.
        if (userObj.has("username"))
            model.username = userObj["username"].asString

        if (userObj.has("token"))
            model.token = userObj["token"].asString

        if (userObj.has("user_id"))
            model.userId = userObj["user_id"].asInt

        if (userObj.has("name"))
            model.name = userObj["name"].asString

        if (userObj.has("email"))
            model.email = userObj["email"].asString

        if (userObj.has("image"))
            if (userObj["image"].isJsonNull.not()) {
                model.profilePhotoUrl = userObj["image"].asString
            }

        if (userObj.has("partner_id"))
            model.partnerId = userObj["partner_id"].asInt

        if (userObj.has("employee_id"))
            model.employeeId = userObj["employee_id"].asInt
        if (userObj.has("firebase_uid"))
            model.firebaseUID = userObj["firebase_uid"].asString

        if (userObj.has("address"))
            model.address = userObj["address"].asString

        if (userObj.has("work_phone"))
            model.workPhone = userObj["work_phone"].asString

        if (userObj.has("mobile_phone"))
            model.mobilePhone = userObj["mobile_phone"].asString
        if (userObj.has("firebase_token"))
            model.firebaseToken = userObj["firebase_token"].asString

        if (userObj.has("company_id"))
            model.companyId = userObj["company_id"].asInt

        if (userObj.has("company_name"))
            model.companyName = userObj["company_name"].asString

        if (userObj.has("domain"))
            // The server's domain value is stored as the model's database name.
            model.databaseName = userObj["domain"].asString

        if (userObj.has("base_url"))
            model.baseUrl = userObj["base_url"].asString

        if (userObj.has("banner_url"))
            if (userObj["banner_url"].isJsonNull.not()) {
                model.bannerUrl = userObj["banner_url"].asString
            }

        if (userObj.has("sms_url"))
            if (userObj["sms_url"].isJsonNull.not()) {
                model.smsUrl = userObj["sms_url"].asString
            }

        if (userObj.has("sms_user_auth"))
            if (userObj["sms_user_auth"].isJsonNull.not()) {
                model.smsUserAuth = userObj["sms_user_auth"].asString
            }

        if (userObj.has("sms_source"))
            if (userObj["sms_source"].isJsonNull.not()) {
                model.smsSource = userObj["sms_source"].asString
            }

        // These three use hasValidValue for the check and the parseInt/parseDouble extensions for
        // the conversion.
        if (hasValidValue(userObj, "fb_gps_interval_type"))
            model.gpsIntervalType = userObj["fb_gps_interval_type"].asString

        if (hasValidValue(userObj, "fb_gps_interval_value"))
            model.gpsIntervalValue = userObj.parseInt("fb_gps_interval_value")

        if (hasValidValue(userObj, "driver_rating"))
            model.driverRating = userObj.parseDouble("driver_rating")

        return model
    }

    /**
     * Decodes Base64 image data to a bitmap and writes it as a PNG to a fixed file under
     * TEMP_FILE_DIR, returning that path, or an empty string if any step throws.
     */
    private fun parseAndSaveUserPhoto(dataString: String): String {
        val filePath = "$TEMP_FILE_DIR/user_photo.png"
        val file = File(filePath)

        // Any earlier photo at the path is removed before a fresh empty file is created.
        if (file.exists())
            file.delete()

        var fileOutputStream: FileOutputStream
        try {
            file.createNewFile()
            fileOutputStream = FileOutputStream(file)
            val decodedString = Base64.decode(dataString, Base64.DEFAULT)
            // decodeByteArray returns null when the bytes are not a decodable image; the compress
            // call then throws and the catch returns an empty string.
            val decodedByte = BitmapFactory.decodeByteArray(
                    decodedString,
                    0, decodedString.size
            )
            // PNG is lossless, so the quality value 100 is ignored by compress.
            decodedByte.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)

            fileOutputStream.flush()
            fileOutputStream.close()
            return filePath

        } catch (exception: Exception) {
            Logger.e("Error:  ${exception.message}")
            return ""
        }
    }
}
