// Stand-in for Firebase Auth (sign-in service): a local sign-in that needs a non-empty email and password.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.concurrent.ConcurrentHashMap

/** The outcome of a sign-in: the signed-in email, null for an anonymous user. */
class AuthResult(val email: String?)

/** One sign-in state per Firebase app name. */
class FirebaseAuth private constructor() {

    /** Signs in when both email and password are non-empty; otherwise the task fails. */
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> =
        if (email.isNotEmpty() && password.isNotEmpty()) Tasks.forResult(AuthResult(email))
        else Tasks.forException(IllegalArgumentException("Email and password must not be empty"))

    fun signInAnonymously(): Task<AuthResult> = Tasks.forResult(AuthResult(null))

    companion object {
        private val instances = ConcurrentHashMap<String, FirebaseAuth>()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instances.getOrPut(FirebaseApp.DEFAULT_APP_NAME) { FirebaseAuth() }

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseAuth = instances.getOrPut(app.name) { FirebaseAuth() }
    }
}
