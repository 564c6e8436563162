package xyz.veldenia.hdw.models

import java.io.Serializable

/**
 * WallpaperData is null when the response carries no wallpaper.
 */
data class RandomWallpaperResponse(var WallpaperData: WallpaperModel? = null) : Serializable
