/*
 * Serializable record of an id, a name and a mutable list of nested feedback entries, each field
 * bound to a Gson JSON key.
 */
package no.evverio.teq.models.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class EmailFeedbackModel : Serializable{
    @SerializedName("id")
    var id : Int = 0

    @SerializedName("data")
    var data : MutableList<Feedback> = arrayListOf()

    @SerializedName("name")
    var name : String = ""
    /**
     * Nested feedback entry of id, rating and title; its name field has no SerializedName
     * annotation, unlike the others.
     */
    class Feedback: Serializable {
        @SerializedName("id")
        var id : Int = 0

        @SerializedName("rating")
        var rating : Int = 0

        @SerializedName("title")
        var title : String = ""

        var name: String = ""
    }
}
