/*
 * Declares an empty class with only a no-argument constructor.
 */
package no.evverio.teq.models

class AlarmNotificationRequestModel()
