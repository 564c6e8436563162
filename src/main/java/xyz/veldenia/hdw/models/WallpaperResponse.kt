package xyz.veldenia.hdw.models

import java.io.Serializable

/**
 * WallpaperList is null by default, so readers must handle its absence.
 */
data class WallpaperResponse(
    var WallpaperList: ArrayList<WallpaperModel>? = null,
) : Serializable
