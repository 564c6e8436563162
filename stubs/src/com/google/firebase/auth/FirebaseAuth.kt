// Stand-in for Firebase Auth, which can't be had here: there is no Firebase project or network to
// sign in against. Anonymous sign-in makes one anonymous user per process and answers through a
// real play-services Task, as the library does.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {

    private var anonymousUser: FirebaseUser? = null

    /**
     * Succeeds with the same anonymous user on every call, the way a signed-in anonymous session
     * is kept until sign-out.
     */
    @Synchronized
    fun signInAnonymously(): Task<AuthResult> {
        val user = anonymousUser ?: FirebaseUser(UUID.randomUUID().toString()).also { anonymousUser = it }
        // Completes at once here; Firebase's Task completes only after a network call.
        return Tasks.forResult(AuthResult(user))
    }

    companion object {
        private val defaultInstance by lazy { FirebaseAuth() }

        @JvmStatic
        fun getInstance(): FirebaseAuth = defaultInstance
    }
}

class AuthResult(val user: FirebaseUser)

class FirebaseUser(val uid: String)
