/*
 * Edits busLog.damageCommentsReturn through openDialog, passing !busLog.isSend as the second
 * argument, and keeps the returned text.
 */
package no.evverio.teq.features.createBusLog

import android.widget.ImageView
import no.evverio.teq.R

fun CreateBusLogActivity.openDamageCommentsReturnDialog() {
	openDialog(busLog.damageCommentsReturn, !busLog.isSend) {
		busLog.damageCommentsReturn = it
		// Non-empty text makes the edit icon green, and an empty string makes it blue.
		if (it.isNotEmpty()) {
			findViewById<ImageView>(R.id.iv_edit_fourth_question_returning_bus).setImageResource(R.drawable.ic_edit_green)
		} else {
			findViewById<ImageView>(R.id.iv_edit_fourth_question_returning_bus).setImageResource(R.drawable.ic_edit_blue)

		}
	}
}
