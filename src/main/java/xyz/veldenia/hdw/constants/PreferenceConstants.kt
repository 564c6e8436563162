/*
 * Preference key strings for the auto-wallpaper conditions and interval, the notification token,
 * the device id, the target screen choices, the preview quality choices, the cached config and
 * server root, the rate-us counter and duplicate skipping.
 */
package xyz.veldenia.hdw.constants

object PreferenceConstants {
    const val IsOnWiFi = "IsOnWiFi"
    const val IsOnCharging = "IsOnCharging"
    const val IsDeviceIdle = "IsDeviceIdle"
    const val WallpaperChangeInterval = "WallpaperChangeInterval"
    const val IsChangeWallpaperNotificationEnable = "IsChangeWallpaperNotificationEnable"

    const val IsAutoWallpaperEnable = "IsAutoWallpaperEnable"
    const val NotificationToken = "NotificationToken"
    const val AndroidId = "AndroidId"

    const val SelectedScreen = "SelectedScreen"
    const val HomeScreen = "HomeScreen"
    const val LockScreen = "LockScreen"
    const val BothScreen = "BothScreen"

    const val HD = "HD"
    const val Original = "Original"

    const val AppConfig = "AppConfig"
    const val ServerRootV001 = "ServerRootV001"

    const val WallpaperPreviewQuality = "WallpaperPreviewQuality"
    const val RateUsCount = "RateUsCount"

    /**
     * Its string is "SkipDuplicate", unlike both the constant's name and
     * APIConstants.IsSkipDuplicate.
     */
    const val IsSkipDuplicate = "SkipDuplicate"
}
