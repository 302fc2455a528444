/*
 * Edits busLog.cleaningWindowComments through openDialog, passing !busLog.isSend as the second
 * argument, and writes the returned text back.
 */
package no.evverio.teq.features.createBusLog

import android.widget.ImageView
import no.evverio.teq.R

fun CreateBusLogActivity.openCleaningWindowCommentsDialog() {
	openDialog(busLog.cleaningWindowComments, !busLog.isSend) {
		busLog.cleaningWindowComments = it
		// The icon colour follows the stored value: green for any non-empty comment, blue for an
		// empty one.
		if (it.isNotEmpty()) {
			findViewById<ImageView>(R.id.iv_edit_third_sub_question_first_question_returning_bus).setImageResource(R.drawable.ic_edit_green)
		} else {
			findViewById<ImageView>(R.id.iv_edit_third_sub_question_first_question_returning_bus).setImageResource(R.drawable.ic_edit_blue)

		}
	}
}
