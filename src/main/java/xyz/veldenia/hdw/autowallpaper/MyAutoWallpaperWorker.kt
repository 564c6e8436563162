/*
 * Changes the wallpaper on a schedule and on demand. startWork enqueues or cancels one unique
 * periodic WorkManager job, depending on preferences. Each run of doWork, like a tile tap, calls
 * changeWallpaper. That call may show a progress notification, then asks GetRandomWallpaper for a
 * wallpaper and passes the result to WallpaperUtils.MyAsyncWallpaper. doWork reports success
 * whenever changeWallpaper returns, so WorkManager does not retry when the fetch fails.
 */
package xyz.veldenia.hdw.autowallpaper

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import java.util.concurrent.TimeUnit

import xyz.veldenia.hdw.R
import xyz.veldenia.hdw.apis.GetRandomWallpaper
import xyz.veldenia.hdw.utils.PreferenceUtils
import xyz.veldenia.hdw.utils.WallpaperUtils

class MyAutoWallpaperWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        changeWallpaper(applicationContext)
        return Result.success()
    }

    companion object{
        /**
         * Unique work name, so at most one auto-wallpaper schedule exists at a time.
         */
        private const val AUTO_WALLPAPER_JOB_ID = "AUTO_WALLPAPER_JOB_ID"
        /**
         * 10 * 1000 = 10,000 ms, so the notification is removed after 10 seconds.
         */
        private const val actionTimeOut: Long = 10 * 1000


        @JvmStatic
        fun startWork(context: Context) {
            val mWorkManager = WorkManager.getInstance(context)
            // If the feature is off, any schedule already queued under the same name is cancelled.
            if (PreferenceUtils.getIsAutoWallpaperEnableFromPref()) {
                val mConstraintBuilder = Constraints.Builder()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The device-idle constraint exists only on API 23 and up, so older devices
                    // skip this preference.
                    mConstraintBuilder.setRequiresDeviceIdle(PreferenceUtils.getIsDeviceIdleFromPref())
                }
                // The "Only while charging" preference maps to the charging constraint.
                mConstraintBuilder.setRequiresCharging(PreferenceUtils.getIsOnChargingFromPref())
                // "Only on Wi-Fi" asks for an unmetered network; otherwise no network type is set.
                if (PreferenceUtils.getIsOnWiFiFromPref()) {
                    mConstraintBuilder.setRequiredNetworkType(NetworkType.UNMETERED)
                }
                // The interval is read in minutes. WorkManager raises any periodic interval below
                // its 15-minute minimum to that minimum.
                val mWorkRequestBuilder = PeriodicWorkRequest.Builder(MyAutoWallpaperWorker::class.java, PreferenceUtils.getWallpaperChangeIntervalFromPref(), TimeUnit.MINUTES)
                mWorkRequestBuilder.setConstraints(mConstraintBuilder.build())
                // REPLACE cancels the current schedule and enqueues one with the latest
                // preferences, so calling startWork again restarts the interval.
                mWorkManager.enqueueUniquePeriodicWork(AUTO_WALLPAPER_JOB_ID, ExistingPeriodicWorkPolicy.REPLACE, mWorkRequestBuilder.build())
            } else {
                mWorkManager.cancelUniqueWork(AUTO_WALLPAPER_JOB_ID)
            }
        }

        @JvmStatic
        fun changeWallpaper(context: Context) {
            showNotification(context)
            // The failure callback is empty, so a failed fetch leaves the wallpaper unchanged, and
            // the notification stays until its timeout.
            GetRandomWallpaper(context).callAPI(onSuccess = {
                WallpaperUtils.MyAsyncWallpaper(context, it).execute()
            }, onFailure = {})
        }

        @JvmStatic
        fun showNotification(context: Context) {
            // Only the notification depends on this preference. The wallpaper change in
            // changeWallpaper runs either way.
            if (PreferenceUtils.getIsChangeWallpaperNotificationEnableFromPref()) {
                try {
                    var mNotificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // A failure while creating the channel is only logged, and the notification is
                    // still built and posted.
                    try {
                        //**************** Notification setup *****************
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val notificationChannelName: CharSequence = context.resources.getString(R.string.app_name)
                            // The user-visible description of the channel.
                            val notificationChannelDescription = ""
                            val importance = NotificationManager.IMPORTANCE_LOW
                            // The same "123456" string serves as the builder's channel id and,
                            // parsed to an Int, as the notification id. It has low importance,
                            // with no vibration or sound.
                            val notificationChannel = NotificationChannel("123456", notificationChannelName, importance).apply {
                                description = notificationChannelDescription
                                enableVibration(false)
                                setSound(null, null)
                            }
                            // Register the notification channel.
                            mNotificationManager.createNotificationChannel(notificationChannel)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    var mBuilder: NotificationCompat.Builder = NotificationCompat.Builder(context, "123456")
                    // The tint color is applied only on API 21 and up.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mBuilder.setSmallIcon(R.drawable.notification_icon)
                        mBuilder.color = ContextCompat.getColor(context, R.color.md_black)
                    } else {
                        mBuilder.setSmallIcon(R.drawable.notification_icon)
                    }
                    mBuilder.setContentTitle(context.resources.getString(R.string.app_name))
                    mBuilder.setContentText(context.resources.getString(R.string.msg_changing_wallpaper))
                    val largeIcon = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
                    mBuilder.setSmallIcon(R.drawable.notification_icon)
                    mBuilder.setLargeIcon(largeIcon)
                    mBuilder.setAutoCancel(true)
                    // Ongoing keeps users from swiping it away. setTimeoutAfter then removes it
                    // after actionTimeOut, although NotificationCompat applies that timeout only
                    // on API 26 and up.
                    mBuilder.setOngoing(true)
                    mBuilder.setDefaults(0)
                    mBuilder.setSound(null)
                    // Max 0, progress 0 and indeterminate true give a spinning bar with no
                    // percentage.
                    mBuilder.setProgress(0, 0, true)
                    mBuilder.setTimeoutAfter(actionTimeOut)
                    // The fixed id 123456 means a new notification replaces the previous one
                    // instead of stacking.
                    mNotificationManager.notify("123456".toInt(), mBuilder.build())
                } catch (e: Exception) {
                    // Any failure here skips only the notification, and changeWallpaper still goes
                    // on to the API call.
                    e.printStackTrace()
                }
            }
        }
    }

}
