/*
 * Data class pairing a name with a string-keyed map of values.
 */
package no.evverio.teq.models

data class FirestoreRequest(
    val name: String,
    val data: HashMap<String, Any>,
)
