/*
 * Holds an unread news count, starting at zero with result preset to "Success".
 */
package no.evverio.teq.models

class UnreadNewsCounterModel {
    var result= "Success"
    var unreadNews: Int = 0
}
