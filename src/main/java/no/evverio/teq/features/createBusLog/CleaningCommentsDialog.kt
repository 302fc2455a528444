/*
 * Edits busLog.otherComments through openDialog, passing !busLog.isSend as the second argument,
 * and saves the text the callback returns.
 */
package no.evverio.teq.features.createBusLog

import android.widget.ImageView
import no.evverio.teq.R

fun CreateBusLogActivity.openCleaningCommentsDialog() {
	openDialog(busLog.otherComments, !busLog.isSend) {
		busLog.otherComments = it
		// Any non-empty text turns the edit icon green, and an empty string turns it back to blue.
		if (it.isNotEmpty()) {
			findViewById<ImageView>(R.id.iv_edit_fourth_sub_question_first_question_returning_bus).setImageResource(R.drawable.ic_edit_green)
		} else {
			findViewById<ImageView>(R.id.iv_edit_fourth_sub_question_first_question_returning_bus).setImageResource(R.drawable.ic_edit_blue)

		}
	}
}
