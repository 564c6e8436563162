/*
 * Wraps one WallpaperModel from the WallpaperData key, null when the response omits it.
 */
package xyz.veldenia.hdw.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RandomWallpaperResponse(@SerializedName("WallpaperData") var wallpaperData: WallpaperModel? = null) : Serializable
