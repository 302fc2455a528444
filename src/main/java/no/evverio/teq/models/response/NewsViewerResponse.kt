/*
 * Holds a news id, its viewer total and a list of viewer strings.
 */
package no.evverio.teq.models.response

class NewsViewerResponse {
    var news_id: Int = 0
    var total_viewer: Int = 0
    var viewers : List<String> = arrayListOf()
}
