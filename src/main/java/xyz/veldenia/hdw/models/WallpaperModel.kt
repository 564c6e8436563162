/*
 * Describes one wallpaper decoded from JSON: its category, wallpaper id and, for each of the
 * small, medium and large images, a URL, width, height and size, plus a background color string.
 */
package xyz.veldenia.hdw.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor; Gson can build
 * the object through it, leaving any key missing from the JSON at 0, an empty string or the color
 * default.
 */
data class WallpaperModel(
    @SerializedName("CategoryId") var categoryId: Int = 0,
    @SerializedName("CategoryName") var categoryName: String = "",
    @SerializedName("WallpaperId") var wallpaperId: String = "",

    @SerializedName("SmallImageUrl") var smallImageUrl: String = "",
    @SerializedName("SmallImageWidth") var smallImageWidth: Int = 0,
    @SerializedName("SmallImageHeight") var smallImageHeight: Int = 0,
    @SerializedName("SmallImageSize") var smallImageSize: Long = 0L,

    @SerializedName("MediumImageUrl") var mediumImageUrl: String = "",
    @SerializedName("MediumImageWidth") var mediumImageWidth: Int = 0,
    @SerializedName("MediumImageHeight") var mediumImageHeight: Int = 0,
    @SerializedName("MediumImageSize") var mediumImageSize: Long = 0L,

    @SerializedName("LargeImageUrl") var largeImageUrl: String = "",
    @SerializedName("LargeImageWidth") var largeImageWidth: Int = 0,
    @SerializedName("LargeImageHeight") var largeImageHeight: Int = 0,
    @SerializedName("LargeImageSize") var largeImageSize: Long = 0L,

    @SerializedName("ImageBackColor") var imageBackColor: String = "#0F0F0F"
) : Serializable
