/*
 * Handles the cleaning-comments click by opening a dialog seeded with busLog.cleaningComments and
 * writing the callback's text back into the log.
 */
package no.evverio.teq.features.createBusLog

import android.view.View
import android.widget.ImageView
import no.evverio.teq.R

fun CreateBusLogActivity.onCleaningCommentsClick(view: View) {
    openDialog(
            busLog.cleaningComments,
            !busLog.isSend
    ) { message: String ->
        busLog.cleaningComments = message
        // An empty string resets the icon to blue.
        if (message.isNotEmpty()) findViewById<ImageView>(R.id.iv_edit_first_question).setImageResource(R.drawable.ic_edit_green) else findViewById<ImageView>(R.id.iv_edit_first_question).setImageResource(R.drawable.ic_edit_blue)
    }
}
