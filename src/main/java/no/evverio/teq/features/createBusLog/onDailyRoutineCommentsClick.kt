/*
 * Lets the user edit busLog.dailyRoutineComments through openDialog, and the message handed to the
 * callback replaces the stored comment and recolours its edit icon.
 */
package no.evverio.teq.features.createBusLog

import android.view.View
import android.widget.ImageView
import no.evverio.teq.R

fun CreateBusLogActivity.onDailyRoutineCommentsClick(view: View) {
    // The second argument is true only while busLog.isSend is false.
    openDialog(
            busLog.dailyRoutineComments,
            !busLog.isSend
    ) { message: String ->
        busLog.dailyRoutineComments = message
        if (message.isNotEmpty()) findViewById<ImageView>(R.id.iv_edit_first_sub_question_first_question_returning_bus).setImageResource(R.drawable.ic_edit_green) else findViewById<ImageView>(R.id.iv_edit_first_sub_question_first_question_returning_bus).setImageResource(R.drawable.ic_edit_blue)
    }
}
