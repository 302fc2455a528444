/*
 * Pairs one date with its assignments, defaulting to the current time and an empty list.
 */
package no.evverio.teq.features.assignment

import java.util.ArrayList
import java.util.Date

import no.evverio.teq.models.AssignmentModel

class AssignmentListByDateModel
{
    var date: Date = Date()
    var assignmentList: List<AssignmentModel> = ArrayList<AssignmentModel>()
}
