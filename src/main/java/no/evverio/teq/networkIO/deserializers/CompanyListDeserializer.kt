/*
 * Turns a JSON array of company objects into a list of CompanyModel in array order. For each
 * element, it copies id, name, base_url and db_name into the model when those keys exist, then
 * appends the model to the list it returns.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import no.evverio.teq.models.CompanyModel

class CompanyListDeserializer : JsonDeserializer<List<CompanyModel>> {

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): List<CompanyModel> {
        val companies = arrayListOf<CompanyModel>()

        // asJsonArray throws when json is not an array. An empty array gives an empty list.
        json.asJsonArray.run {
            (0 until size()).forEach { i ->
                this.get(i).asJsonObject.run {
                    // Inside apply, this@run names the innermost run receiver, which is the
                    // current element's JsonObject, not the CompanyModel.
                    CompanyModel().apply {
                        // Only key presence is checked, so a JSON null value would make asInt or
                        // asString throw.
                        if (has("id")) {
                            id = this@run.get("id").asInt
                        }
                        if (has("name")) {
                            name = this@run.get("name").asString
                        }
                        if (has("base_url")) {
                            baseUrl = this@run.get("base_url").asString
                        }
                        if (has("db_name")) {
                            dbName = this@run.get("db_name").asString
                        }
                    }.run(companies::add)
                }
            }
        }

        return companies
    }
}
