/*
 * Groups handbook posts, their categories and a total record count.
 */
package no.evverio.teq.models

import java.util.ArrayList

class HandbookModel {
    var postList = ArrayList<HandbookPostModel>()
    var categoryList= ArrayList<HandbookCategoryModel>()
    var recordsTotal:Int=0
}
