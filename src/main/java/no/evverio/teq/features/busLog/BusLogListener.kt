/*
 * Callback that receives an Int id when a view is clicked.
 */
package no.evverio.teq.features.busLog

interface BusLogListener {
    fun onViewClick(id: Int)
}
