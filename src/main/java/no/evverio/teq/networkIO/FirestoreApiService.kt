/*
 * Declares one operation, setData, which accepts a FirestoreRequest.
 */
package no.evverio.teq.networkIO

import no.evverio.teq.models.FirestoreRequest

interface FirestoreApiService {

    fun setData(request: FirestoreRequest)

}
