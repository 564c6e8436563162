package xyz.veldenia.hdw

import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.Settings
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import xyz.veldenia.hdw.activities.MainActivity
import xyz.veldenia.hdw.activities.SplashActivity
import xyz.veldenia.hdw.fragments.RecentWallpaperFragment

/**
 * Launches the app in its host, Robolectric, as the README's start command does: starts the API
 * server stand-in, then SplashActivity, and plays the host's part (the next activity is started
 * by hand) until MainActivity's Recent tab shows the server's wallpapers. Prints each screen and
 * writes the last one to target/screen.png. Not in the default test run (its name ends in no Test).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    /**
     * Run by naming this class. It can block for up to two minutes, since each of the two waits
     * below allows 60 s.
     */
    @Test
    fun launch() {
        // Started before the try, so the finally stops it even when a wait times out or an
        // assertion fails.
        val server = ApiServer().start()
        // A device has an ANDROID_ID; Robolectric's settings start without one.
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "launcher-device")
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            println("Screen: SplashActivity, API server stand-in at ${server.rootUrl}")
            // Robolectric records the start of the next activity instead of launching it. This
            // waits for that record.
            idleUntil(60_000) { shadowOf(splash).peekNextStartedActivity() != null }

            // The recorded intent is replayed, so MainActivity receives whatever the splash put
            // into it.
            val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity)
                .setup().get()
            // single() fails unless the pager built exactly one Recent fragment.
            val recent = main.supportFragmentManager.fragments.filterIsInstance<RecentWallpaperFragment>().single()
            val grid = recent.requireView().findViewById<RecyclerView>(R.id.rvWallpaperList)
            // This waits for cells as well as data, because the adapter count can be nonzero
            // before any cell is laid out.
            idleUntil(60_000) { (grid.adapter?.itemCount ?: 0) > 0 && grid.childCount > 0 }
            // Glide fills the cells on its own threads.
            repeat(20) { shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }
            println("Screen: MainActivity, tab Recent: ${grid.adapter!!.itemCount} wallpapers of the server's first page, ${grid.childCount} cells shown")

            val view = main.window.decorView
            // NATIVE graphics mode makes draw() render real pixels into this bitmap.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The path is relative to the working directory. The stream fails to open if target
            // does not exist there.
            val png = File("target/screen.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen written to ${png.absolutePath} (${bitmap.width}x${bitmap.height})")
        } finally {
            server.stop()
        }
    }
}
