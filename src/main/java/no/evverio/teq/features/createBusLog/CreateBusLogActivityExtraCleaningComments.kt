/*
 * Opens the extra-cleaning comment dialog with the current text, passing whether the bus log is
 * unsent, then stores the returned comment on busLog.
 */
package no.evverio.teq.features.createBusLog

import android.view.View
import android.widget.ImageView

import no.evverio.teq.R

/**
 * @description show/update extra cleaning needed comments.
 * @param : view as the click listener requires
 */
fun CreateBusLogActivity.onExtraCleaningCommentsClicked(view: View?) {
    openDialog(busLog.extraCleaningComments, !busLog.isSend) { comment ->
        busLog.extraCleaningComments = comment
        // A non-empty comment turns the edit icon green; clearing it reverts the icon to blue.
        if (comment.isNotEmpty()) {
            findViewById<ImageView>(R.id.iv_edit_fifth_question_returning_bus)
                    .setImageResource(R.drawable.ic_edit_green)
        } else {
            findViewById<ImageView>(R.id.iv_edit_fifth_question_returning_bus)
                    .setImageResource(R.drawable.ic_edit_blue)
        }
    }
}
