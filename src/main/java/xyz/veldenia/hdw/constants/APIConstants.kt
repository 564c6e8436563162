/*
 * Field-name strings, each spelled the same as its constant, grouped into paging and ids, app
 * version, device install ids, title and description text, device build details, OS, user flags
 * and the duplicate-skip flag.
 */
package xyz.veldenia.hdw.constants

object APIConstants {
    const val PageNo = "PageNo"
    const val WallpaperId = "WallpaperId"
    const val CategoryId = "CategoryId"
    const val VersionCode = "VersionCode"
    const val VersionName = "VersionName"

    const val AndroidId = "AndroidId"
    const val NotificationToken = "NotificationToken"

    const val Title = "Title"
    const val Description = "Description"

    const val Device = "Device"
    const val Brand = "Brand"
    const val Manufacturer = "Manufacturer"
    const val Display = "Display"
    const val Product = "Product"
    const val Model = "Model"

    const val DeviceOS = "DeviceOS"

    const val UserId = "UserId"
    const val IsPremium = "IsPremium"
    const val IsLive = "IsLive"

    const val IsSkipDuplicate = "IsSkipDuplicate"
}
