/*
 * Edits the whole-day bus comment: openDialog gets the current text and the negation of
 * busLog.isSend, and its callback saves the returned message.
 */
package no.evverio.teq.features.createBusLog

import android.view.View
import android.widget.ImageView
import no.evverio.teq.R

fun CreateBusLogActivity.onBusWholeDayCommentsClick(view: View) {
    openDialog(
            busLog.busWholeDayComments,
            !busLog.isSend) { message: String ->
        busLog.busWholeDayComments = message
        // The icon turns green for non-empty text and blue for empty text.
        if (message.isNotEmpty()) findViewById<ImageView>(R.id.iv_edit_first_question_returning_bus).setImageResource(R.drawable.ic_edit_green) else findViewById<ImageView>(R.id.iv_edit_first_question_returning_bus).setImageResource(R.drawable.ic_edit_blue)
    }
}
