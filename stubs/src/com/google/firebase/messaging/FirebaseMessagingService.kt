// Stand-in for Firebase Cloud Messaging's service base class, which can't be had here: no push
// service delivers tokens or messages, so the hooks run only when something calls them.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    open fun onNewToken(token: String) {
    }

    open fun onMessageReceived(message: RemoteMessage) {
    }
}
