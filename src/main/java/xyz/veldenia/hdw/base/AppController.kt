package xyz.veldenia.hdw.base

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.work.Configuration
import com.bumptech.glide.load.engine.cache.DiskCache
import java.io.File
import xyz.veldenia.hdw.apis.APIService
import xyz.veldenia.hdw.apis.RetrofitBuilder
import xyz.veldenia.hdw.models.WallpaperModel
import xyz.veldenia.hdw.utils.FileUtils

/**
 * The Application. Implementing Configuration.Provider lets WorkManager.getInstance(context)
 * initialise WorkManager on first use, so nothing depends on its manifest initializer.
 */
class AppController : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        // Reassigned by every Application instance, so a new instance never reads the previous
        // one's preferences.
        sharedPreferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

        // Measures Glide's disk cache in the background and clears it at 50 MB or more.
        FileUtils.clearDiskCacheIfTooLarge(this, File(cacheDir, DiskCache.Factory.DEFAULT_DISK_CACHE_DIR))
    }

    /**
     * This is the default configuration. WorkManager reads it once, on the first getInstance call.
     */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    companion object {
        // Values are saved under this file name, so renaming it starts the app from empty
        // preferences.
        private const val PREFERENCES_NAME = "HDWPreferences"

        // It is set only in onCreate. Reading it before that throws
        // UninitializedPropertyAccessException.
        lateinit var sharedPreferences: SharedPreferences

        /**
         * The list a grid hands to WallpaperFullActivity and takes back when it closes. The same
         * object is shared, not copied.
         */
        var wallpaperModelArrayList: ArrayList<WallpaperModel> = ArrayList()

        /**
         * Builds the API service again from the server root stored now, replacing any earlier
         * one, so a root saved after the first build is picked up.
         */
        fun initRetrofit(application: Application) {
            RetrofitBuilder.mAPIService =
                RetrofitBuilder.createRetrofitBuilder(application).create(APIService::class.java)
        }
    }
}
