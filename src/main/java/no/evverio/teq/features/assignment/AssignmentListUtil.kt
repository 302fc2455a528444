/*
 * Holds nullable, process-wide references to the assignment list fragments, shared across this
 * package.
 */
package no.evverio.teq.features.assignment

var  newAssignmentFragment:AssignmentListFragment? = null
var  todayAssignmentFragment:AssignmentListFragment? = null
var  upcomingsignmentFragment:AssignmentListFragment? = null

var  allAssignmentFragment:AssignmentListByMonthFragment? = null
fun updateAssignmentStatus(tripId: Int, status: String) {


}
