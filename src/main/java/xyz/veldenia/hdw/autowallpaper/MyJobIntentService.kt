package xyz.veldenia.hdw.autowallpaper

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

class MyJobIntentService : JobIntentService() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Below API 26 the super call queues the work for onHandleWork. JobIntentService runs as
        // a job on API 26 and above, where neither it nor this return value has any effect.
        super.onStartCommand(intent, flags, startId)
        return START_STICKY
    }

    override fun onHandleWork(intent: Intent) {
        // Each queued work item reschedules the alarm; the intent content is ignored.
        AlarmReceiver.setAlarm(applicationContext)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // Re-arms the alarm when the user swipes the app from recents.
        AlarmReceiver.setAlarm(applicationContext)
        super.onTaskRemoved(rootIntent)
    }

    companion object {
        /**
         * Must stay unique among job ids used by this app.
         */
        private const val JOB_ID = 1000

        @JvmStatic
        fun startWork(ctx: Context, intent: Intent) {
            enqueueWork(ctx, MyJobIntentService::class.java, JOB_ID, intent)
        }
    }
}
