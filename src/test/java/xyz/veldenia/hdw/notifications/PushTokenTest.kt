/*
 * Checks both ways the push token reaches the app. A token handed to the messaging service is sent
 * as NotificationToken when MainActivity posts the user info. SplashActivity stores whatever token
 * FirebaseMessaging gives.
 */
package xyz.veldenia.hdw.notifications

import com.google.firebase.messaging.FirebaseMessaging
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import xyz.veldenia.hdw.TestApiServer
import xyz.veldenia.hdw.activities.MainActivity
import xyz.veldenia.hdw.activities.SplashActivity
import xyz.veldenia.hdw.idleUntil
import xyz.veldenia.hdw.utils.PreferenceUtils

@RunWith(RobolectricTestRunner::class)
class PushTokenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val api = TestApiServer()

    @After
    fun tearDown() = api.shutdown()

    @Test
    fun newTokenIsStoredAndSentAsNotificationToken() {
        api.useAsStoredRoot()
        Robolectric.buildService(MyFireBaseMessagingService::class.java).create().get().onNewToken("tok-1")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil { api.requests.any { it.path == "/AddUpdateUserInfo.php" } }
        // single() also shows that MainActivity posted the user info exactly once.
        assertEquals("tok-1", api.form("AddUpdateUserInfo.php").single()["NotificationToken"])
    }

    @Test
    fun splashStoresTheMessagingToken() {
        api.useAsFirestoreRoot()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val token = FirebaseMessaging.getInstance().token.result
        idleUntil { PreferenceUtils.getNotificationTokenFromPref(app) == token }
    }
}
