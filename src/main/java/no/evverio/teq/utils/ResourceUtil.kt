package no.evverio.teq.utils

/**
 * Returns the string resource with the given id, using the application context.
 */
fun getResourceString(id: Int): String = context.resources.getString(id)
