package xyz.veldenia.hdw.volley

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * One request queue for the whole app, held on the application context so no activity leaks
 * through it.
 */
class VolleySingleton private constructor(private val appContext: Context) {

    private val requestQueue: RequestQueue = Volley.newRequestQueue(appContext)

    fun <T> addToRequestQueue(request: Request<T>) {
        requestQueue.add(request)
    }

    /**
     * stop halts the queue's dispatcher threads, and requests still queued are not run.
     */
    private fun stop() {
        requestQueue.stop()
    }

    companion object {
        /**
         * This is read and written only inside getInstance's synchronized block.
         */
        private var instance: VolleySingleton? = null

        /**
         * The instance is made again only if the application context is a different one (a host
         * such as a test runner can create the Application more than once in a process); the old
         * queue is then stopped.
         */
        fun getInstance(context: Context): VolleySingleton {
            // applicationContext can be null for a context not yet attached, and the given context
            // is then used.
            val appContext = context.applicationContext ?: context
            synchronized(this) {
                val current = instance
                // Reuse is decided by identity, not equality.
                if (current != null && current.appContext === appContext) {
                    return current
                }
                current?.stop()
                return VolleySingleton(appContext).also { instance = it }
            }
        }
    }
}
