/*
 * Wraps the app's shared preferences, held by AppController, in typed getters and setters for the
 * server root, cached app config, device and push identifiers, auto-wallpaper settings and a
 * rate-prompt counter. Each getter returns a fixed default when its key is missing, and the string
 * getters also fall back when the stored string is empty. Setters write through
 * SharedPreferences.Editor.apply(), so later reads see the new value at once while the disk write
 * finishes in the background. The push token is stored only by the asynchronous Firebase callback
 * in getTokenFromFCMServer, and WallpaperUtils reads the selected-screen value to decide which
 * wallpaper to replace.
 */
package xyz.veldenia.hdw.utils

import android.content.Context
import android.provider.Settings
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import timber.log.Timber
import xyz.veldenia.hdw.R
import xyz.veldenia.hdw.base.AppController
import xyz.veldenia.hdw.models.AppConfigModel

object PreferenceUtils {

    /**
     * Returns the stored server root, or an empty string when the key is absent or holds an empty
     * value, so an empty result means no usable root is stored.
     */
    fun getServerRootFromPref(): String {
        val sp = AppController.sharedPreferences
        var serverRoot = ""
        if (sp.contains("ServerRootV001")) {
            val serverRootTemp = sp.getString("ServerRootV001", "")
            if (serverRootTemp != null && serverRootTemp.isNotEmpty()) {
                serverRoot = serverRootTemp
            }
        }
        return serverRoot
    }

    fun setServerRootToPref(serverRoot: String) {
        val editor = AppController.sharedPreferences.edit()
        editor.putString("ServerRootV001", serverRoot).apply()
    }

    /**
     * Deserialises the JSON written by setAppConfigToPref with Gson and returns null when nothing
     * or an empty string is stored. If the stored JSON is malformed, Gson throws, and this method
     * does not catch it.
     */
    fun getAppConfigFromPref(): AppConfigModel? {
        val sp = AppController.sharedPreferences
        var aModel: AppConfigModel? = null
        if (sp.contains("AppConfig")) {
            val json = sp.getString("AppConfig", "")
            if (json != null && json.isNotEmpty()) {
                aModel = Gson().fromJson<AppConfigModel>(json, AppConfigModel::class.java)
            }
        }
        return aModel
    }

    /**
     * Stores the whole config as a single JSON string, so each save replaces every field instead
     * of merging with the previous config.
     */
    fun setAppConfigToPref(aModel: AppConfigModel) {
        val editor = AppController.sharedPreferences.edit()
        val json = Gson().toJson(aModel, AppConfigModel::class.java)
        editor.putString("AppConfig", json).apply()
    }

    /**
     * Reads the cached Android ID. When the key is missing or holds an empty string, it queries
     * Settings.Secure.ANDROID_ID and caches the answer, so later calls skip the system lookup.
     */
    fun getAndroidIdFromPref(context: Context): String {
        val anonymous = context.getString(R.string.label_anonymous)
        var androidId = anonymous
        val sp = AppController.sharedPreferences
        if (sp.contains("AndroidId")) {
            val androidIdTemp = sp.getString("AndroidId", "")
            if (androidIdTemp != null && androidIdTemp.isNotEmpty()) {
                androidId = androidIdTemp
            } else {
                androidId = Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
                setAndroidIdToPref(androidId)
            }
        } else {
            androidId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            setAndroidIdToPref(androidId)
        }
        return androidId
    }

    /**
     * Private because it is only called from getAndroidIdFromPref, after a fresh system lookup.
     */
    private fun setAndroidIdToPref(androidId: String) {
        val editor = AppController.sharedPreferences.edit()
        editor.putString("AndroidId", androidId).apply()
    }

    /**
     * Returns the token last saved by setNotificationTokenToPref, or the localized anonymous label
     * when no token is stored or the stored one is empty.
     */
    fun getNotificationTokenFromPref(context: Context): String {
        val anonymous = context.getString(R.string.label_anonymous)
        var fcmToken = anonymous
        val sp = AppController.sharedPreferences
        if (sp.contains("NotificationToken")) {
            val fcmTokenTemp =
                sp.getString("NotificationToken", anonymous)
            if (fcmTokenTemp != null && fcmTokenTemp.isNotEmpty()) {
                fcmToken = fcmTokenTemp
            }
        }
        return fcmToken
    }

    fun setNotificationTokenToPref(fireBaseToken: String) {
        val editor = AppController.sharedPreferences.edit()
        editor.putString("NotificationToken", fireBaseToken).apply()
        Log.e("<><>", "Notification token updated")
    }

    /**
     * Requests the current registration token asynchronously and returns before it arrives. The
     * token is saved only on success with a non-empty value, so a getNotificationTokenFromPref
     * call made right after may still see the previous token or the anonymous label. On failure,
     * only the exception message is logged and the stored token stays unchanged.
     */
    fun getTokenFromFCMServer() {
        val firebaseInstance = FirebaseMessaging.getInstance()
        firebaseInstance.token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.e("<><>", task.exception?.message)
                return@addOnCompleteListener
            }

            // Get new FCM registration token
            val fireBaseToken = task.result
            if (fireBaseToken != null && fireBaseToken.isNotEmpty()) {
                setNotificationTokenToPref(fireBaseToken)
            }
        }

    }

    /**
     * The boolean settings from here on read as false when unset, except the change-wallpaper
     * notification flag, which reads as true.
     */
    fun getIsAutoWallpaperEnableFromPref(): Boolean {
        val sp = AppController.sharedPreferences
        var isAutoWallpaperEnable = false
        if (sp.contains("IsAutoWallpaperEnable")) {
            isAutoWallpaperEnable =
                sp.getBoolean("IsAutoWallpaperEnable", false)
        }
        return isAutoWallpaperEnable
    }

    fun setIsAutoWallpaperEnableToPref(isAutoWallpaperEnable: Boolean) {
        val editor = AppController.sharedPreferences.edit()
        editor.putBoolean("IsAutoWallpaperEnable", isAutoWallpaperEnable).apply()
    }

    fun getIsOnWiFiFromPref(): Boolean {
        val sp = AppController.sharedPreferences
        var isOnWiFi = false
        if (sp.contains("IsOnWiFi")) {
            isOnWiFi = sp.getBoolean("IsOnWiFi", false)
        }
        return isOnWiFi
    }

    fun setIsOnWiFiToPref(isOnWiFi: Boolean) {
        val editor = AppController.sharedPreferences.edit()
        editor.putBoolean("IsOnWiFi", isOnWiFi).apply()
    }

    fun getIsOnChargingFromPref(): Boolean {
        val sp = AppController.sharedPreferences
        var isOnCharging = false
        if (sp.contains("IsOnCharging")) {
            isOnCharging =
                sp.getBoolean("IsOnCharging", false)
        }
        return isOnCharging
    }

    fun setIsOnChargingToPref(isOnCharging: Boolean) {
        val editor = AppController.sharedPreferences.edit()
        editor.putBoolean("IsOnCharging", isOnCharging).apply()
    }

    fun getIsDeviceIdleFromPref(): Boolean {
        val sp = AppController.sharedPreferences
        var isDeviceIdle = false
        if (sp.contains("IsDeviceIdle")) {
            isDeviceIdle =
                sp.getBoolean("IsDeviceIdle", false)
        }
        return isDeviceIdle
    }

    fun setIsDeviceIdleToPref(isDeviceIdle: Boolean) {
        val editor = AppController.sharedPreferences.edit()
        editor.putBoolean("IsDeviceIdle", isDeviceIdle).apply()
    }

    /**
     * Unlike the other flags, an unset value reads as true here, so this option starts out
     * enabled.
     */
    fun getIsChangeWallpaperNotificationEnableFromPref(): Boolean {
        val sp = AppController.sharedPreferences
        var isChangeWallpaperNotificationEnable = true
        if (sp.contains("IsChangeWallpaperNotificationEnable")) {
            isChangeWallpaperNotificationEnable =
                sp.getBoolean("IsChangeWallpaperNotificationEnable", true)
        }
        return isChangeWallpaperNotificationEnable
    }

    fun setIsChangeWallpaperNotificationEnableToPref(isChangeWallpaperNotificationEnable: Boolean) {
        val editor = AppController.sharedPreferences.edit()
        editor.putBoolean(
            "IsChangeWallpaperNotificationEnable",
            isChangeWallpaperNotificationEnable
        ).apply()
    }


    /**
     * An unset interval reads as 15. The setter accepts any Long, including zero or negatives,
     * because no range is enforced.
     */
    fun getWallpaperChangeIntervalFromPref(): Long {
        val sp = AppController.sharedPreferences
        var wallpaperChangeInterval = 15L
        if (sp.contains("WallpaperChangeInterval")) {
            wallpaperChangeInterval =
                sp.getLong("WallpaperChangeInterval", 15L)
        }
        return wallpaperChangeInterval
    }

    fun setWallpaperChangeIntervalToPref(wallpaperChangeInterval: Long) {
        val editor = AppController.sharedPreferences.edit()
        editor.putLong("WallpaperChangeInterval", wallpaperChangeInterval)
            .apply()
    }

    /**
     * WallpaperUtils recognises only "LockScreen", "HomeScreen" and "BothScreen". An unset or
     * empty value reads as "BothScreen".
     */
    fun getSelectedScreenFromPref(): String {
        val sp = AppController.sharedPreferences
        var selectedScreen = "BothScreen"
        if (sp.contains("SelectedScreen")) {
            val selectedScreenTemp = sp.getString("SelectedScreen", "BothScreen")
            if (selectedScreenTemp != null && selectedScreenTemp.isNotEmpty()) {
                selectedScreen = selectedScreenTemp
            }
        }
        return selectedScreen
    }

    /**
     * The value is not checked. If it is none of the three recognised names, WallpaperUtils sets
     * no wallpaper on API 24 and later.
     */
    fun setSelectedScreenToPref(selectedScreen: String) {
        val editor = AppController.sharedPreferences.edit()
        editor.putString("SelectedScreen", selectedScreen).apply()
    }

    fun getIsSkipDuplicateFromPref(): Boolean {
        val sp = AppController.sharedPreferences
        var isSkipDuplicate = false
        if (sp.contains("SkipDuplicate")) {
            isSkipDuplicate =
                sp.getBoolean("SkipDuplicate", false)
        }
        return isSkipDuplicate
    }

    fun setIsSkipDuplicateToPref(isSkipDuplicate: Boolean) {
        val editor = AppController.sharedPreferences.edit()
        editor.putBoolean("SkipDuplicate", isSkipDuplicate).apply()
    }

    /**
     * An unset or empty value reads as "HD".
     */
    fun getWallpaperPreviewQualityFromPref(): String {
        val sp = AppController.sharedPreferences
        var wallpaperPreviewQuality = "HD"
        if (sp.contains("WallpaperPreviewQuality")) {
            val wallpaperPreviewQualityTemp =
                sp.getString("WallpaperPreviewQuality", "HD")
            if (wallpaperPreviewQualityTemp != null && wallpaperPreviewQualityTemp.isNotEmpty()) {
                wallpaperPreviewQuality = wallpaperPreviewQualityTemp
            }
        }
        return wallpaperPreviewQuality
    }

    fun setWallpaperPreviewQualityToPref(wallpaperPreviewQuality: String) {
        val editor = AppController.sharedPreferences.edit()
        editor.putString(
            "WallpaperPreviewQuality",
            wallpaperPreviewQuality
        ).apply()
    }

    fun getRateUsCountFromPref(): Int {
        val sp = AppController.sharedPreferences
        var rateUsCount = 0
        if (sp.contains("RateUsCount")) {
            rateUsCount = sp.getInt("RateUsCount", 0)
        }
        return rateUsCount
    }

    /**
     * Stores the argument plus one instead of incrementing the stored value, so callers pass the
     * current count from getRateUsCountFromPref. For example, passing 44 stores 45 and passing 45
     * stores 0; the next call with 0 then stores 1.
     */
    fun setRateUsCountToPref(rateUsCount: Int) {
        Timber.tag("<><> RateUsCount ").e(rateUsCount.toString())
        val editor = AppController.sharedPreferences.edit()
        // The counter wraps back to 0 once it reaches 45
        if (rateUsCount == 45) {
            editor.putInt("RateUsCount", 0)
        } else {
            editor.putInt("RateUsCount", rateUsCount + 1)
        }
        editor.apply()
    }

}
