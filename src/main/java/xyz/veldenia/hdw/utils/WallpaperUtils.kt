/*
 * Downloads the image at a WallpaperModel's large image URL and installs it as the device
 * wallpaper through WallpaperManager. MyAsyncWallpaper starts the work: its background step calls
 * loadWallpaperWithHttpURLConnection, which runs the HTTP fetch in an Anko doAsync block and
 * passes the response stream to setWallpaperFromInputStream. On API 24 and later, the target
 * screen comes from PreferenceUtils.getSelectedScreenFromPref; older versions take a single call
 * without screen flags. Errors are printed and swallowed, so callers get no success or failure
 * signal.
 */
package xyz.veldenia.hdw.utils

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import org.jetbrains.anko.doAsync
import xyz.veldenia.hdw.models.WallpaperModel
import java.io.BufferedInputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

object WallpaperUtils {

    /**
     * doInBackground returns as soon as the download is queued, so the finished task does not mean
     * the wallpaper has been set.
     */
    class MyAsyncWallpaper(
        private val mContext: Context,
        private val wallpaperModel: WallpaperModel
    ) : AsyncTask<Void, Void, Void>() {

        override fun doInBackground(vararg params: Void?): Void? {
            loadWallpaperWithHttpURLConnection(mContext, wallpaperModel)
            return null
        }
    }

    private fun loadWallpaperWithHttpURLConnection(
        context: Context,
        wallpaperModel: WallpaperModel
    ) {
        val largeImageUrl = wallpaperModel.largeImageUrl
        // Declared outside the try block so the finally clause can disconnect whichever connection
        // was opened, even after a failure.
        var urlConnection: HttpURLConnection? = null
        doAsync() {
            try {
                val requestUrl = URL(largeImageUrl)
                urlConnection = requestUrl.openConnection() as HttpURLConnection
                // Connecting and reading each time out after 30000 ms; a timeout throws and is
                // caught below.
                urlConnection?.setConnectTimeout(30000)
                urlConnection?.setReadTimeout(30000)
                // Only HTTP 200 continues; any other status leaves the wallpaper unchanged and
                // logs nothing.
                if (urlConnection?.responseCode == HttpURLConnection.HTTP_OK) {
                    val inputStream =
                        BufferedInputStream(urlConnection?.inputStream)
                    setWallpaperFromInputStream(context, inputStream)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                urlConnection?.disconnect()
            }
        }
    }

    /**
     * A null stream is ignored. setStream gets a null crop hint, which uses the whole image, and
     * allowBackup set to true.
     */
    internal fun setWallpaperFromInputStream(context: Context, inStream: InputStream?) {
        if (inStream != null) {
            try {
                val wm: WallpaperManager = WallpaperManager.getInstance(context)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // A stored value that matches none of the three names hits no branch, so
                    // nothing is set.
                    when (PreferenceUtils.getSelectedScreenFromPref()) {
                        "LockScreen" -> wm.setStream(
                            inStream,
                            null,
                            true,
                            WallpaperManager.FLAG_LOCK
                        )
                        "HomeScreen" -> wm.setStream(
                            inStream,
                            null,
                            true,
                            WallpaperManager.FLAG_SYSTEM
                        )
                        "BothScreen" -> wm.setStream(
                            inStream,
                            null,
                            true,
                            WallpaperManager.FLAG_SYSTEM or WallpaperManager.FLAG_LOCK
                        )
                    }
                } else {
                    // Before API 24 there are no screen flags, so the selected-screen preference
                    // is not read.
                    wm.setStream(inStream)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Applies the same screen selection rules as setWallpaperFromInputStream, but to an already
     * decoded bitmap.
     */
    private fun setWallpaperFromBitmap(context: Context, bitmap: Bitmap?) {
        if (bitmap != null) {
            try {
                val wm: WallpaperManager = WallpaperManager.getInstance(context)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    when (PreferenceUtils.getSelectedScreenFromPref()) {
                        "LockScreen" -> wm.setBitmap(
                            bitmap,
                            null,
                            true,
                            WallpaperManager.FLAG_LOCK
                        )
                        "HomeScreen" -> wm.setBitmap(
                            bitmap,
                            null,
                            true,
                            WallpaperManager.FLAG_SYSTEM
                        )
                        "BothScreen" -> wm.setBitmap(
                            bitmap,
                            null,
                            true,
                            WallpaperManager.FLAG_SYSTEM or WallpaperManager.FLAG_LOCK
                        )
                    }
                } else {
                    wm.setBitmap(bitmap)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
