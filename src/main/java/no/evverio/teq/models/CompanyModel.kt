/*
 * Mutable holder for one company record; Gson maps dbName to the JSON key db_name.
 */
package no.evverio.teq.models

import com.google.gson.annotations.SerializedName

class CompanyModel {
    var id: Int = 0
    var name: String = ""
    var baseUrl: String = ""
    @SerializedName("db_name")
    var dbName = " "
}
