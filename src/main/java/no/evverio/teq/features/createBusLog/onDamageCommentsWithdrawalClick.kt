/*
 * Opens the dialog for damageCommentsWithdrawal with its current value, then stores whatever
 * message the callback delivers, even an empty one.
 */
package no.evverio.teq.features.createBusLog

import android.view.View
import android.widget.ImageView
import no.evverio.teq.R

fun CreateBusLogActivity.onDamageCommentsWithdrawalClick(view: View) {
    openDialog(
            busLog.damageCommentsWithdrawal,
            !busLog.isSend
    ) { message: String ->
        busLog.damageCommentsWithdrawal = message
        // Green signals a stored comment and blue an empty one.
        if (message.isNotEmpty()) findViewById<ImageView>(R.id.iv_edit_second_question).setImageResource(R.drawable.ic_edit_green) else findViewById<ImageView>(R.id.iv_edit_second_question).setImageResource(R.drawable.ic_edit_blue)
    }
}
