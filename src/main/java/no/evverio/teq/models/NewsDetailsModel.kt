/*
 * Extends the news record with a bookmark flag and neighbouring item ids.
 */
package no.evverio.teq.models

class NewsDetailsModel : NewsModel() {
    var is_news_bookmarked = false
    var prev_obj = 0
    var next_obj = 0
}
