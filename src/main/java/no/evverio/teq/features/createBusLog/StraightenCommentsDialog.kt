/*
 * Edits busLog.straightenComments through openDialog, passing !busLog.isSend as the second
 * argument, and stores the returned text.
 */
package no.evverio.teq.features.createBusLog

import android.widget.ImageView
import no.evverio.teq.R

fun CreateBusLogActivity.openStraightenCommentsDialog() {
	openDialog(busLog.straightenComments, !busLog.isSend) {
		busLog.straightenComments = it
		// Non-empty text sets the edit icon green, and an empty string sets it blue.
		if (it.isNotEmpty()) {
			findViewById<ImageView>(R.id.iv_edit_second_question_returning_bus).setImageResource(R.drawable.ic_edit_green)
		} else {
			findViewById<ImageView>(R.id.iv_edit_second_question_returning_bus).setImageResource(R.drawable.ic_edit_blue)

		}
	}
}
