/*
 * Holds a single status string, empty until assigned.
 */
package no.evverio.teq.models.response

class NewsFavoriteResponse {
    var status : String = ""
}
