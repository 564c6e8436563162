package xyz.veldenia.hdw.autowallpaper

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import java.util.concurrent.TimeUnit
import xyz.veldenia.hdw.utils.PreferenceUtils

/**
 * Receives the repeating alarm set by setAlarm and changes the wallpaper while auto wallpaper is
 * on.
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // The preference is read on every firing, so turning auto wallpaper off stops the changes
        // even while the alarm keeps repeating.
        if (PreferenceUtils.getIsAutoWallpaperEnableFromPref()) {
            MyAutoWallpaperWorker.changeWallpaper(context)
        }
    }

    companion object {
        private const val ALARM_REQUEST_CODE = 1001

        /**
         * Repeats every stored interval (minutes), first firing one interval from now. Setting it
         * again replaces the earlier alarm, since the pending intent is the same one.
         */
        @JvmStatic
        fun setAlarm(context: Context) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intervalMillis = TimeUnit.MINUTES.toMillis(PreferenceUtils.getWallpaperChangeIntervalFromPref())
            val intent = Intent(context, AlarmReceiver::class.java)
            // FLAG_UPDATE_CURRENT keeps a single pending intent for this request code.
            // FLAG_IMMUTABLE exists from API 23, and apps targeting API 31 or later must state
            // mutability.
            var flags = PendingIntent.FLAG_UPDATE_CURRENT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags = flags or PendingIntent.FLAG_IMMUTABLE
            }
            val pendingIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent, flags)
            // RTC_WAKEUP goes by wall-clock time and wakes the device. E.g. a stored 30 gives
            // 1,800,000 ms for both the first delay and the repeat.
            alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + intervalMillis,
                intervalMillis,
                pendingIntent
            )
        }
    }
}
