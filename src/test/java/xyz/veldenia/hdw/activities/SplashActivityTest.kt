package xyz.veldenia.hdw.activities

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ProgressBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import xyz.veldenia.hdw.R
import xyz.veldenia.hdw.TestApiServer
import xyz.veldenia.hdw.idleUntil
import xyz.veldenia.hdw.ok

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val api = TestApiServer()

    @Before
    fun setUp() {
        // This must run before the splash opens, because the server root is read from the document
        // that the system property names.
        api.useAsFirestoreRoot()
    }

    @After
    fun tearDown() = api.shutdown()

    private fun config(versionCode: Int, forced: Boolean) {
        api.bodies["GetAppConfig.php"] =
            ok("""{"AppConfigInfo":{"VersionCode":$versionCode,"VersionName":"x","IsForcefully":$forced}}""")
    }

    private fun launchUntilStarted(): Pair<SplashActivity, Intent> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash starts its next activity only after the config answer arrives, hence the
        // polling wait.
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        return splash to shadowOf(splash).nextStartedActivity
    }

    @Test
    fun signsInReadsServerRootAndOpensMainActivity() {
        config(versionCode = 1, forced = false)
        val (splash, next) = launchUntilStarted()
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)
        // Exactly one config request was made.
        assertEquals(1, api.form("GetAppConfig.php").size)
    }

    @Test
    fun newerOptionalVersionWarnsThenContinues() {
        // A newer version that is not forced shows the update toast and still opens MainActivity.
        config(versionCode = 2, forced = false)
        val (_, next) = launchUntilStarted()
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals(
            RuntimeEnvironment.getApplication().getString(R.string.msg_new_version_to_available),
            ShadowToast.getTextOfLatestToast()
        )
    }

    @Test
    fun newerForcedVersionOpensStoreAndStays() {
        // A forced newer version opens the store page, and the splash stays open instead of
        // finishing.
        config(versionCode = 2, forced = true)
        val (splash, next) = launchUntilStarted()
        assertEquals(Intent.ACTION_VIEW, next.action)
        assertEquals(Uri.parse("market://details?id=xyz.veldenia.hdw"), next.data)
        assertFalse(splash.isFinishing)
    }

    @Test
    fun serverErrorShowsItsStatusAndHidesProgress() {
        // A ResponseCode other than the 111 that ok() sends is treated as an error, and its
        // ResponseStatus text becomes the toast.
        api.bodies["GetAppConfig.php"] = """{"ResponseCode":"112","ResponseStatus":"Maintenance"}"""
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Maintenance" }
        assertEquals(View.INVISIBLE, splash.findViewById<ProgressBar>(R.id.progressBar).visibility)
        assertNull(shadowOf(splash).peekNextStartedActivity())
    }

    @Test
    fun noNetworkShowsToastAndSignsNothing() {
        val app = RuntimeEnvironment.getApplication()
        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)
        // With no active network, the splash shows the no-internet toast and sends no request at
        // all, which the empty request list proves.
        shadowOf(cm).setActiveNetworkInfo(null)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.msg_no_internet), ShadowToast.getTextOfLatestToast())
        assertTrue(api.requests.isEmpty())
    }
}
