/*
 * A click handler that takes a coroutine scope and a nullable view, and whose body does nothing.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import android.view.View

import kotlinx.coroutines.CoroutineScope

internal class FooterAssignmentTabClick : Function2<CoroutineScope, View?, Unit> {
    override fun invoke(p1: CoroutineScope, p2: View?) {
    }
}
