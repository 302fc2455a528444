package no.evverio.teq.features.assignmentDetailsFixed

import android.view.View
import kotlinx.coroutines.CoroutineScope

/**
 *
 * Click action that does nothing
 *
 */


class OnCreateClickAction {

    /**
     * Same signature as the other click actions, but it does nothing.
     */
    suspend operator fun invoke(scope: CoroutineScope, view: View?) {}

}
