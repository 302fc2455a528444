/*
 * Turns an attachment object into an AttachedFileModel. When base64 "data" is present and the type
 * is not "url", it writes the decoded content to a file under TEMP_FILE_DIR and stores that path
 * on the model. Before writing, isInsideDir checks that the path built from the name resolves
 * inside that directory. getFileType picks the decoding branch from the name's extension. The
 * top-level TEMP_FILE_NAME is shared state, overwritten with the name of the last file written.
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
import java.nio.charset.StandardCharsets

import no.evverio.teq.models.AttachedFileModel
import no.evverio.teq.utils.TEMP_FILE_DIR
import no.evverio.teq.utils.TEMP_FILE_NAME

class AttachedFileDeserializer : JsonDeserializer<AttachedFileModel> {

    override fun deserialize(json: JsonElement,
                             typeOfT: Type?,
                             context: JsonDeserializationContext?
    ): AttachedFileModel {

        val model = AttachedFileModel()
        val jsonObj = json.asJsonObject

        if (jsonObj.has("name")) {
            model.name = jsonObj.get("name").asString
        }

        if (jsonObj.has("type") && !jsonObj.get("type").isJsonNull) {
            model.type = jsonObj.get("type").asString
        }

        if (jsonObj.has("url") && !jsonObj.get("url").isJsonNull) {
            model.url = jsonObj.get("url").asString
        }

        if (jsonObj.has("data") && !jsonObj.get("data").isJsonNull) {
            // The path is built from the attachment name. A name such as "../x.pdf" resolves
            // outside TEMP_FILE_DIR, and then nothing is written and filePath stays unset.
            if (model.type != "url" && isInsideDir("$TEMP_FILE_DIR/${model.name.toString()}", "$TEMP_FILE_DIR")) {
                TEMP_FILE_NAME = model.name.toString()
                model.filePath = "$TEMP_FILE_DIR/$TEMP_FILE_NAME"
                val file = File(model.filePath)
                // An older file with the same name is removed first, so the new content replaces
                // it.
                if (file.exists()) {
                    file.delete()
                }
                try {
                    file.createNewFile()
                    val fos = FileOutputStream(file)
                    val encodedImage = jsonObj.get("data").asString

                    when {
                        // Extensions are matched with case-insensitive contains. So "report.PDF"
                        // takes this branch, where the decoded bytes are written unchanged.
                        getFileType(model.name).contains("PDF", true) -> {
                            fos.write(Base64.decode(encodedImage, Base64.NO_WRAP))
                        }
                        getFileType(model.name).contains("jpg", true) ||
                            getFileType(model.name).contains("png", true) ||
                            getFileType(model.name).contains("jpeg", true) -> {
                            // Images are decoded to a Bitmap and re-encoded as PNG at quality 100,
                            // so a .jpg name still holds PNG bytes. If the data is not a decodable
                            // image, decodeByteArray returns null and the resulting exception is
                            // caught below.
                            val decodeString = Base64.decode(encodedImage, Base64.DEFAULT)
                            val decodeByte = BitmapFactory.decodeByteArray(decodeString, 0, decodeString.size)
                            decodeByte.compress(Bitmap.CompressFormat.PNG, 100, fos)
                        }
                        getFileType(model.name).contains("txt", true) -> {
                            val decodeString = Base64.decode(encodedImage, Base64.DEFAULT)
                            // The bytes are turned into a UTF-8 string and back, so malformed
                            // sequences come out as replacement characters.
                            fos.write(String(decodeString, StandardCharsets.UTF_8).toByteArray())
                        }
                        else -> {
                            val decodeString = Base64.decode(encodedImage, Base64.DEFAULT)
                            fos.write(String(decodeString, StandardCharsets.UTF_8).toByteArray())
                        }
                    }

                    fos.flush()
                    fos.close()
                } catch (ex: Exception) {
                    Logger.e("Error: ${ex.message}")
                }
            }
        }

        return model
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The separator suffix rejects the directory
     * itself and look-alike siblings: with base /a/tmp, the target /a/tmpx returns false.
     */
    private fun isInsideDir(path: String, dir: String): Boolean {
        return try {
            val base = File(dir).canonicalFile
            val target = File(path).canonicalFile
            target.path.startsWith(base.path + File.separator)
        } catch (ex: Exception) {
            Logger.e("Error: ${ex.message}")
            false
        }
    }

    /**
     * Returns the text after the last dot, or the whole name if there is no dot. For example,
     * "scan.v2.png" gives "png".
     */
    private fun getFileType (name: String) : String {
        val digits = name.split(".")
        return digits[digits.size - 1]
    }
}
