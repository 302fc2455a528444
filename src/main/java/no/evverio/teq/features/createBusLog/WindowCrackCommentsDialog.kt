/*
 * Edits busLog.windowCrackComments through openDialog, passing !busLog.isSend as the second
 * argument, and stores the returned text.
 */
package no.evverio.teq.features.createBusLog

import android.widget.ImageView
import no.evverio.teq.R

fun CreateBusLogActivity.openWindowCrackCommentsDialog() {
	openDialog(busLog.windowCrackComments, !busLog.isSend) {
		busLog.windowCrackComments = it
		// Non-empty text shows the green edit icon, and an empty string shows the blue one.
		if (it.isNotEmpty()) {
			findViewById<ImageView>(R.id.iv_edit_third_question_returning_bus).setImageResource(R.drawable.ic_edit_green)
		} else {
			findViewById<ImageView>(R.id.iv_edit_third_question_returning_bus).setImageResource(R.drawable.ic_edit_blue)

		}
	}
}
