package xyz.veldenia.hdw.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {

    /**
     * True only when the active network is connected; no connectivity service counts as offline.
     */
    @Suppress("DEPRECATION")
    fun isConnectedToInternet(context: Context): Boolean {
        // With no active network, activeNetworkInfo is null, which also yields false.
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return connectivityManager?.activeNetworkInfo?.isConnected == true
    }
}
