/*
 * Open, mutable news record that subclasses extend with extra fields.
 */
package no.evverio.teq.models

import com.google.gson.annotations.SerializedName

import java.util.Date

open class NewsModel {
    var id = 0
    var author = 0
    var title = ""
    var body = ""
    var image_url = ""
    var publish_date: Date? = null
    var publish = false
    var view_count = 0

    /**
     * Gson fills this from the JSON key "new".
     */
    @SerializedName("new")
    var isNew = false
    var author_name = ""
}
