/*
 * Saves each new messaging token through PreferenceUtils, so the stored value is replaced on every
 * rotation; incoming messages are received and deliberately ignored.
 */
package xyz.veldenia.hdw.notifications

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import xyz.veldenia.hdw.utils.PreferenceUtils

class MyFireBaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        PreferenceUtils.setNotificationTokenToPref(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        //No custom notifications
    }
}
