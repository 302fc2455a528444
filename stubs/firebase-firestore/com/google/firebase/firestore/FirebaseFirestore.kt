// Stand-in for Cloud Firestore: an in-process document store keyed by path, one per Firebase app.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.concurrent.ConcurrentHashMap

/**
 * Each Task here is complete on return, unlike Cloud Firestore's, which finish later; paths are
 * joined without Firestore's check that rejects, say, a document path with an odd number of
 * segments.
 */
class FirebaseFirestore private constructor() {
    internal val documents = ConcurrentHashMap<String, Map<String, Any?>>()

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    companion object {
        private val instances = ConcurrentHashMap<String, FirebaseFirestore>()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instances.getOrPut(FirebaseApp.DEFAULT_APP_NAME) { FirebaseFirestore() }

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseFirestore = instances.getOrPut(app.name) { FirebaseFirestore() }
    }
}

class CollectionReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, "$path/$documentPath")
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {

    fun collection(collectionPath: String): CollectionReference = CollectionReference(firestore, "$path/$collectionPath")

    /** Replaces the document with a copy of data. */
    fun set(data: Map<String, Any?>): Task<Void> {
        firestore.documents[path] = HashMap(data)
        return Tasks.forResult(null)
    }

    fun delete(): Task<Void> {
        firestore.documents.remove(path)
        return Tasks.forResult(null)
    }

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(path, firestore.documents[path]))
}

/** The document at path as read; data is null when there is none. */
class DocumentSnapshot internal constructor(val path: String, val data: Map<String, Any?>?) {
    fun get(field: String): Any? = data?.get(field)

    fun getLong(field: String): Long? = (data?.get(field) as Number?)?.toLong()
}
