/*
 * Carries a news list and total count, both required at construction.
 */
package no.evverio.teq.models.response

import no.evverio.teq.models.NewsModel

class NewsListResponse(var news: List<NewsModel>, var total_news: Int)
