/*
 * Holds constant string keys and one integer code, with no behaviour of its own.
 */
package no.evverio.teq.utils

object NewsHelper {
        /**
         * News keys
         */
        val NEWS_LATEST = "latest"
        val NEWS_ALL = "all"
        val NEWS_FAVORITES = "bookmarked"

        val TAB_NAME = "tab"
        val TAB_CHANGE_REQEST_CODE = 100
        val NEWS_ID = "NEWS_ID"



}
