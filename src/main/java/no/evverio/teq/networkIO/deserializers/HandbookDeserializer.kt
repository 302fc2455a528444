/*
 * Builds a HandbookModel from a handbook reply that may carry a category array, a post array, a
 * result array and a recordsTotal count. A local Gson instance routes category elements to
 * HandbookCategoryDeserializer and post and result elements to HandbookPostDeserializer. Each
 * array is parsed inside its own try block, so a failure in one section is logged and the other
 * sections still parse.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.orhanobut.logger.Logger

import java.lang.reflect.Type

import no.evverio.teq.models.HandbookCategoryModel
import no.evverio.teq.models.HandbookModel
import no.evverio.teq.models.HandbookPostModel
import no.evverio.teq.utils.hasValidValue
import no.evverio.teq.utils.parseInt

class HandbookDeserializer : JsonDeserializer<HandbookModel> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): HandbookModel {
        val handbookModel = HandbookModel()
        val jsonObject = json.asJsonObject

        val gson = GsonBuilder()
                .registerTypeAdapter(HandbookCategoryModel::class.java, HandbookCategoryDeserializer())
                .registerTypeAdapter(HandbookPostModel::class.java, HandbookPostDeserializer())
                .create()


        if (jsonObject.hasValidValue("category")) {
            try {
                val jsonArray = jsonObject.get("category").asJsonArray
                // Elements are collected in a local list and assigned only after the whole loop
                // succeeds, so one bad element leaves categoryList untouched instead of half
                // filled.
                val list = java.util.ArrayList<HandbookCategoryModel>()
                jsonArray.forEach { element ->
                    val handbookCategoryModel = gson.fromJson<HandbookCategoryModel>(element.asJsonObject, HandbookCategoryModel::class.java)
                    list.add(handbookCategoryModel)
                }
                handbookModel.categoryList = list

            } catch (error: Exception) {
                // The exception is logged and swallowed so deserialization continues with the next
                // section.
                Logger.e("Error:  " + error.message)
            }
        }

        if (jsonObject.hasValidValue("post")) {
            try {
                val jsonArray = jsonObject.get("post").asJsonArray
                val list = java.util.ArrayList<HandbookPostModel>()
                jsonArray.forEach { element ->
                    val handbookPostModel = gson.fromJson<HandbookPostModel>(element.asJsonObject, HandbookPostModel::class.java)
                    list.add(handbookPostModel)
                }
                handbookModel.postList = list

            } catch (error: Exception) {
                Logger.e("Error:  " + error.message)
            }
        }

        // result also fills postList and is processed after post, so when both arrays parse, the
        // result entries replace the post entries; if result fails, the post entries remain.
        if (jsonObject.hasValidValue("result")) {
            try {
                val jsonArray = jsonObject.get("result").asJsonArray
                val list = ArrayList<HandbookPostModel>()
                jsonArray.forEach { element ->
                    val handbookPostModel = gson.fromJson<HandbookPostModel>(element.asJsonObject, HandbookPostModel::class.java)
                    list.add(handbookPostModel)
                }
                handbookModel.postList = list

            } catch (error: Exception) {
                Logger.e("Error:  " + error.message)
            }
        }

        if (jsonObject.hasValidValue("recordsTotal")) {
            handbookModel.recordsTotal = jsonObject.parseInt("recordsTotal")
        }

        return handbookModel
    }

}
