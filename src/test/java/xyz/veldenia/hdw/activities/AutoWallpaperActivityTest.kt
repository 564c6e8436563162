/*
 * Drives the auto-wallpaper settings screen under Robolectric and checks what each control leaves
 * behind: the stored preferences, the single periodic work entry that autoWork() lists, and the
 * tile refresh sent to the status bar service. Each test opens a fresh activity and taps through
 * click or choose, which idle the main looper so posted work runs before the asserts. The server
 * from wallpaperServer() is shut down after every test. Within a test the order matters, since
 * later taps change the work entry that earlier taps created.
 */
package xyz.veldenia.hdw.activities

import android.app.WallpaperManager.FLAG_SYSTEM
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.work.NetworkType
import com.android.internal.statusbar.IStatusBarService
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowServiceManager
import xyz.veldenia.hdw.R
import xyz.veldenia.hdw.autowallpaper.CustomTileService
import xyz.veldenia.hdw.autowallpaper.autoWork
import xyz.veldenia.hdw.autowallpaper.wallpaper
import xyz.veldenia.hdw.autowallpaper.wallpaperServer
import xyz.veldenia.hdw.idleUntil
import xyz.veldenia.hdw.utils.PreferenceUtils

@RunWith(RobolectricTestRunner::class)
class AutoWallpaperActivityTest {
    private val api = wallpaperServer()

    @After
    fun tearDown() = api.shutdown()

    private fun open() = Robolectric.buildActivity(AutoWallpaperActivity::class.java).setup().get()

    /**
     * Each click is followed by an idle of the main looper, so updates the listeners post are
     * applied before the asserts read the screen or the preferences.
     */
    private fun AutoWallpaperActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens a dialog with [id], checks [choice] in it and presses OK. */
    private fun AutoWallpaperActivity.choose(id: Int, choice: Int) {
        click(id)
        // The dialog is taken as the latest one shown, so the click on [id] must open an
        // AlertDialog; any other dialog type fails the cast.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<CompoundButton>(choice)!!.isChecked = true
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun switchOnSchedulesStoredWorkAndRefreshesTileOffCancelsIt() {
        val tiles = mutableListOf<Any?>()
        // Reads Robolectric's private static map of binder services by reflection, so the real
        // status bar binder can be saved here and put back at the end.
        @Suppress("UNCHECKED_CAST") val services = ShadowServiceManager::class.java.getDeclaredField("binderServices")
            .apply { isAccessible = true }.get(null) as MutableMap<String, Any>
        val statusBar = services.getValue("statusbar")
        // Registers a proxy status bar service that records the first argument of every
        // requestTileServiceListeningState call into tiles and returns null for every method; the
        // assert below expects exactly one recorded call, naming CustomTileService.
        ShadowServiceManager.addBinderService("statusbar", IStatusBarService::class.java,
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IStatusBarService::class.java)) { _, m, a ->
                if (m.name == "requestTileServiceListeningState") tiles += a!![0]; null
            } as IStatusBarService)
        // Stored before the activity opens, so switching on schedules with a 60 minute interval
        // and charging and idle constraints; Wi-Fi stays unset, so the network type is
        // NOT_REQUIRED.
        PreferenceUtils.setWallpaperChangeIntervalToPref(60)
        PreferenceUtils.setIsOnChargingToPref(true)
        PreferenceUtils.setIsDeviceIdleToPref(true)
        val activity = open()
        activity.click(R.id.switchAutoWallPaper)
        assertEquals(activity.getString(R.string.label_on), activity.findViewById<TextView>(R.id.tvAutoWallpaperStatus).text)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.viewOverlay).visibility)
        assertTrue(activity.findViewById<FloatingActionButton>(R.id.fabChangeWallpaper).isOrWillBeShown)
        // single() also checks that switching on made exactly one entry.
        val work = autoWork().single()
        assertEquals(TimeUnit.MINUTES.toMillis(60), work.intervalDuration)
        assertTrue(work.constraints.requiresCharging() && work.constraints.requiresDeviceIdle())
        assertEquals(NetworkType.NOT_REQUIRED, work.constraints.requiredNetworkType)
        assertEquals(listOf(ComponentName(activity, CustomTileService::class.java)), tiles)
        // Ticking Wi-Fi reschedules rather than adds: the list still holds one entry, now needing
        // an unmetered network.
        activity.click(R.id.chkIsOnWifi)
        assertEquals(NetworkType.UNMETERED, autoWork().single().constraints.requiredNetworkType)
        // The fifth interval choice gives 360 minutes here, replacing the stored 60.
        activity.choose(R.id.rlInterval, R.id.rbInterval5)
        assertEquals(TimeUnit.MINUTES.toMillis(360), autoWork().single().intervalDuration)
        activity.click(R.id.switchAutoWallPaper)
        // Switching off leaves the entry listed, but in the CANCELLED state.
        assertEquals(androidx.work.WorkInfo.State.CANCELLED, autoWork().single().state)
        // Puts the saved binder back into the static map, so the proxy does not stay registered
        // for later code.
        services["statusbar"] = statusBar
    }

    @Test
    fun optionsStoreTheirChoices() {
        val activity = open()
        // The notification flag is negated because it starts enabled while the other four start
        // off, so ticking each box turns its entry true.
        val flags = { PreferenceUtils.run { listOf(getIsOnWiFiFromPref(), getIsOnChargingFromPref(),
            getIsDeviceIdleFromPref(), getIsSkipDuplicateFromPref(), !getIsChangeWallpaperNotificationEnableFromPref()) } }
        // After box i is clicked, entries 0 to i read true and the rest false; for example, after
        // the second box (i = 1) the expected list is true, true, false, false, false. So each
        // click changes only its own preference.
        listOf(R.id.chkIsOnWifi, R.id.chkIsOnCharging, R.id.chkIsIdle, R.id.chkSkipDuplicate, R.id.chkChangeNotification)
            .forEachIndexed { i, id -> activity.click(id); assertEquals(List(5) { it <= i }, flags()) }
        activity.choose(R.id.rlInterval, R.id.rbInterval5)
        // The stored interval is the interval_value_5 resource read as a Long, so that resource
        // text must be a whole number.
        assertEquals(activity.getString(R.string.interval_value_5).toLong(), PreferenceUtils.getWallpaperChangeIntervalFromPref())
        activity.choose(R.id.rlScreenOption, R.id.rbLock)
        // The lock screen choice is stored as the string LockScreen.
        assertEquals("LockScreen", PreferenceUtils.getSelectedScreenFromPref())
    }

    @Test
    fun notWorkingDialogOpensItsWebPage() {
        val activity = open()
        activity.click(R.id.tvNotWorking)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, next.action)
        assertEquals(Uri.parse("https://dontkillmyapp.com/"), next.data)
    }

    @Test
    fun changeButtonShowsSnackbarAndChangesWallpaperNow() {
        // The auto-wallpaper flag is stored as on before opening, so the screen starts enabled
        // without a tap on the switch.
        PreferenceUtils.setIsAutoWallpaperEnableToPref(true)
        val activity = open()
        activity.click(R.id.fabChangeWallpaper)
        assertEquals(activity.getString(R.string.msg_changing_wallpaper),
            activity.findViewById<TextView>(R.id.snackbar_text).text)
        // The change finishes off the main thread, so the test polls, for up to ten seconds, until
        // a system wallpaper has been set.
        idleUntil { wallpaper(FLAG_SYSTEM) != null }
    }
}
