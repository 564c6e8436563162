/*
 * Wraps the wallpaper list from JSON; the list is null when that key is missing.
 */
package xyz.veldenia.hdw.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class WallpaperResponse(
    @SerializedName("WallpaperList") var wallpaperList: ArrayList<WallpaperModel>? = null,
) : Serializable
