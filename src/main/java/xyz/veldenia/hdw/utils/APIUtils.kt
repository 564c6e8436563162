/*
 * Collects user, app and device fields into one map for callers, next to the file name of the
 * random-wallpaper endpoint.
 */
package xyz.veldenia.hdw.utils

import android.content.Context
import android.os.Build

object APIUtils {

    const val GetRandomWallpaperAPI = "GetRandomWallpaper.php"

    fun getUserInfo(context: Context): HashMap<String, Any> {
        val params = HashMap<String, Any>()

        // UserId and IsPremium are always 0 and stored as Int, while the version and device values
        // below are Strings.
        params["UserId"] = 0
        params["AndroidId"] = PreferenceUtils.getAndroidIdFromPref(context)
        params["NotificationToken"] = PreferenceUtils.getNotificationTokenFromPref(context)

        params["IsPremium"] = 0

        // Version lookup has its own try, so a failed package lookup leaves out only the two
        // version keys while the device keys below are still added.
        try {
            params["VersionName"] = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            params["VersionCode"] = context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            params["DeviceOS"] = Build.VERSION.SDK_INT.toString()
            params["Brand"] = Build.BRAND
            params["Device"] = Build.DEVICE
            params["Display"] = Build.DISPLAY
            params["Manufacturer"] = Build.MANUFACTURER
            params["Model"] = Build.MODEL
            params["Product"] = Build.PRODUCT
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return params
    }
}
