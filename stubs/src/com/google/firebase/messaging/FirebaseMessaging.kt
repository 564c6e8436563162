// Stand-in for Firebase Cloud Messaging, which can't be had here: there is no Firebase project or
// push service. The registration token is made once per process (a random UUID) and kept, and is
// handed out through a real play-services Task, as the library does.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {

    /**
     * A random UUID here, unlike the token Firebase issues.
     */
    private val registrationToken: String = UUID.randomUUID().toString()

    /**
     * Always the same token for this process, as an unchanged registration gives.
     */
    val token: Task<String>
        get() = Tasks.forResult(registrationToken)

    companion object {
        private val defaultInstance by lazy { FirebaseMessaging() }

        @JvmStatic
        fun getInstance(): FirebaseMessaging = defaultInstance
    }
}
