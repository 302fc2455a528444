/*
 * Adds no members to AssignmentDetailsModel and only gives deviation trips a type of their own.
 */
package no.evverio.teq.models

class DeviationTripModel : AssignmentDetailsModel()
