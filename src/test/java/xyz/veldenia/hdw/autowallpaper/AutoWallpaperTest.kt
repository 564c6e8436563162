/*
 * Tests the automatic wallpaper change through each way into it: a direct changeWallpaper call,
 * the periodic WorkManager job, the quick-settings tile and the job service's repeating alarm.
 * Every test instance builds a wallpaperServer, which serves one random wallpaper with real PNG
 * bytes and resets WorkManager. Results are read from the shadow WallpaperManager, the shadow
 * NotificationManager and the forms the server recorded. The top-level helpers, settle among them,
 * are also imported by other test files.
 */
package xyz.veldenia.hdw.autowallpaper

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.WallpaperManager
import android.app.WallpaperManager.FLAG_LOCK
import android.app.WallpaperManager.FLAG_SYSTEM
import android.app.job.JobScheduler
import android.content.Intent
import android.os.Looper
import android.service.quicksettings.Tile
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import xyz.veldenia.hdw.R
import xyz.veldenia.hdw.apis.GetRandomWallpaper
import xyz.veldenia.hdw.ANDROID_ID
import xyz.veldenia.hdw.TestApiServer
import xyz.veldenia.hdw.idleUntil
import xyz.veldenia.hdw.utils.PreferenceUtils
import xyz.veldenia.hdw.wallpapersJson

/**
 * The unique-work name that autoWork queries; it has to match the name the app enqueues its
 * periodic work under.
 */
const val JOB = "AUTO_WALLPAPER_JOB_ID"
/**
 * This is a getter because Robolectric creates a new application for every test, and a stored
 * reference would point at an old one.
 */
private val app get() = RuntimeEnvironment.getApplication()

/**
 * The stored API root: GetRandomWallpaper.php answers [code] with one wallpaper whose .png urls
 * serve real PNG bytes. Also gives each test a fresh WorkManager, as a new process would.
 */
fun wallpaperServer(code: Int = 111) = TestApiServer().apply {
    // Sets WorkManagerImpl's private static default instance to null by reflection, so the next
    // getInstance builds a new one.
    WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
    // The path is relative to the working directory, so tests must run from the module folder.
    val png = File("src/main/res/drawable/ic_splash_101.png").readBytes()
    val api = server.dispatcher
    // Image paths are answered here with the PNG bytes and added to requests by hand. Every other
    // path still goes to the wrapped dispatcher.
    server.dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) = if (request.path!!.endsWith(".png"))
            MockResponse().setBody(Buffer().write(png)).also { requests.add(request) } else api.dispatch(request)
    }
    // Keeps only the single wallpaper object: {"WallpaperList":[X]} becomes X. If the JSON starts
    // or ends differently, removePrefix and removeSuffix leave it unchanged.
    val w = wallpapersJson(root, 7, 1).removePrefix("""{"WallpaperList":[""").removeSuffix("]}")
    bodies["GetRandomWallpaper.php"] = """{"ResponseCode":"$code","ResponseData":{"WallpaperData":$w}}"""
    useAsStoredRoot()
}

/**
 * Returns null until a wallpaper has been set for that flag, which is what the waits below poll
 * on.
 */
fun wallpaper(which: Int) = shadowOf(WallpaperManager.getInstance(app)).getBitmap(which)

fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

/** The WorkSpecs behind the app's unique work, read once WorkManager has done what was asked before. */
fun autoWork(): List<WorkSpec> = WorkManagerImpl.getInstance(app).let { wm ->
    val ids = wm.getWorkInfosForUniqueWork(JOB).get().map { it.id.toString() }
    // The DAO reads run on a pool thread and are joined with get().
    CompletableFuture.supplyAsync { ids.map { wm.workDatabase.workSpecDao().getWorkSpec(it) } }.get()
}

/** Idles the main looper for a while, for checks that something did not happen. */
fun settle() = repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

@RunWith(RobolectricTestRunner::class)
class AutoWallpaperTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server.
     */
    private val api = wallpaperServer()

    @After
    fun tearDown() = api.shutdown()

    @Test
    fun changeNowNotifiesAndSetsFetchedImageOnBothScreens() {
        // Called directly, with no worker involved.
        MyAutoWallpaperWorker.changeWallpaper(app)
        assertEquals(app.getString(R.string.msg_changing_wallpaper),
            shadowOf(notifications().single()).contentText)
        idleUntil { wallpaper(FLAG_SYSTEM) != null && wallpaper(FLAG_LOCK) != null }
        assertEquals(96, wallpaper(FLAG_LOCK)!!.width)
        // Without stored preferences the request carries IsSkipDuplicate "0", and single() shows
        // it was sent once.
        assertEquals(mapOf("AndroidId" to ANDROID_ID, "IsSkipDuplicate" to "0"), api.form("GetRandomWallpaper.php").single())
        assertTrue(api.requests.any { it.path == "/l7.png" })
    }

    @Test
    fun storedScreenAndFlagsAreHonoured() {
        // HomeScreen limits the change to the system wallpaper, the skip flag is sent as "1", and
        // with notifications off none is posted.
        PreferenceUtils.setSelectedScreenToPref("HomeScreen")
        PreferenceUtils.setIsSkipDuplicateToPref(true)
        PreferenceUtils.setIsChangeWallpaperNotificationEnableToPref(false)
        MyAutoWallpaperWorker.changeWallpaper(app)
        idleUntil { wallpaper(FLAG_SYSTEM) != null }
        assertNull(wallpaper(FLAG_LOCK))
        assertEquals("1", api.form("GetRandomWallpaper.php").single()["IsSkipDuplicate"])
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun non111AnswerChangesNothingAndReportsAFailure() {
        // A 112 answer without ResponseData.
        api.bodies["GetRandomWallpaper.php"] = """{"ResponseCode":"112","ResponseStatus":"None"}"""
        MyAutoWallpaperWorker.changeWallpaper(app)
        idleUntil { api.requests.isNotEmpty() }
        // After the one request arrives, settling shows that no retry follows and no wallpaper
        // gets set.
        settle()
        assertEquals(1, api.requests.size)
        assertNull(wallpaper(FLAG_SYSTEM))
        var failed = false
        // The same 112 answer, requested through GetRandomWallpaper directly, must reach
        // onFailure.
        GetRandomWallpaper(app).callAPI(onFailure = { failed = true })
        idleUntil { failed }
    }

    @Test
    fun enqueuedPeriodicWorkRunsTheChangeAndSucceeds() {
        PreferenceUtils.setIsAutoWallpaperEnableToPref(true)
        MyAutoWallpaperWorker.startWork(app)
        val id = autoWork().single().id
        // Runs the enqueued work now instead of waiting for its period.
        WorkManagerImpl.getInstance(app).startWork(id)
        idleUntil { wallpaper(FLAG_SYSTEM) != null }
        // periodStartTime becomes positive once the run is recorded. A periodic spec back in
        // ENQUEUED with no attempts counted means the run succeeded rather than asking for a
        // retry.
        idleUntil { autoWork().single().periodStartTime > 0 }
        val spec = autoWork().single()
        assertEquals(WorkInfo.State.ENQUEUED, spec.state)
        assertEquals(0, spec.runAttemptCount)
    }

    @Test
    fun tileMirrorsPreferenceAndActiveClickChangesWallpaper() {
        val tile = Robolectric.buildService(CustomTileService::class.java).create().get()
        PreferenceUtils.setIsAutoWallpaperEnableToPref(true)
        PreferenceUtils.setSelectedScreenToPref("LockScreen")
        // The tile state follows the enabled preference each time listening starts.
        tile.onStartListening()
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)
        // A click on an active tile changes the wallpaper at once, on the stored LockScreen only.
        tile.onClick()
        idleUntil { wallpaper(FLAG_LOCK) != null }
        assertNull(wallpaper(FLAG_SYSTEM))
        PreferenceUtils.setIsAutoWallpaperEnableToPref(false)
        tile.onStartListening()
        assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)
        // A click on an inactive tile sends nothing, so the total stays at the one request from
        // the first click.
        tile.onClick()
        settle()
        assertEquals(1, api.form("GetRandomWallpaper.php").size)
    }

    @Test
    fun jobServiceArmsAlarmWhoseBroadcastChangesWallpaperOnlyWhenOn() {
        // 30 minutes, expected below as 1,800,000 ms on the alarm.
        PreferenceUtils.setWallpaperChangeIntervalToPref(30)
        MyJobIntentService.startWork(app, Intent())
        // Enqueueing goes through JobScheduler, and exactly one pending job names
        // MyJobIntentService.
        val job = app.getSystemService(JobScheduler::class.java).allPendingJobs.single()
        assertEquals(MyJobIntentService::class.java.name, job.service.className)
        val service = Robolectric.buildService(MyJobIntentService::class.java).create().get()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // onTaskRemoved arms a repeating alarm from the stored interval.
        service.onTaskRemoved(null)
        assertEquals(TimeUnit.MINUTES.toMillis(30), alarms.scheduledAlarms.single().interval)
        // The interval is changed before the job runs, so the rearmed alarm uses 60 minutes, or
        // 3,600,000 ms, and single() shows it replaced the old alarm.
        PreferenceUtils.setWallpaperChangeIntervalToPref(60)
        // What the job system does with the enqueued work.
        MyJobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, Intent())
        assertEquals(TimeUnit.MINUTES.toMillis(60), alarms.scheduledAlarms.single().interval)
        // Auto wallpaper is still off here, so the broadcast must send no request. After switching
        // it on, the same alarm changes the wallpaper.
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        settle()
        assertTrue(api.requests.isEmpty())
        PreferenceUtils.setIsAutoWallpaperEnableToPref(true)
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        idleUntil { wallpaper(FLAG_SYSTEM) != null }
    }
}
