/*
 * Edits busLog.takenOutTrashComments via openDialog, and the callback overwrites the field and
 * picks the matching edit icon.
 */
package no.evverio.teq.features.createBusLog

import android.view.View
import android.widget.ImageView
import no.evverio.teq.R

fun CreateBusLogActivity.onTakenOutTrashCommentsClick(view: View) {
    openDialog(
            busLog.takenOutTrashComments,
            !busLog.isSend
    ) { comment: String ->
        busLog.takenOutTrashComments = comment
        // Replying "" stores an empty comment and shows ic_edit_blue, while any other text, even a
        // single space, shows ic_edit_green.
        if (comment.isNotEmpty()) findViewById<ImageView>(R.id.iv_edit_second_sub_question_first_question_returning_bus).setImageResource(R.drawable.ic_edit_green) else findViewById<ImageView>(R.id.iv_edit_second_sub_question_first_question_returning_bus).setImageResource(R.drawable.ic_edit_blue)
    }
}
