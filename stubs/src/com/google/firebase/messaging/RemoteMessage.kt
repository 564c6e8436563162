// Stand-in for Firebase Cloud Messaging's incoming message, which can't be had here: no push
// service sends any, and the app reads nothing from one.
package com.google.firebase.messaging

/**
 * Has no fields here, unlike Firebase's RemoteMessage.
 */
class RemoteMessage
