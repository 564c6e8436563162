package xyz.veldenia.hdw.models

import java.io.Serializable

/**
 * Every field has a default, so a no-argument instance can be built and filled in later.
 * ImageBackColor defaults to a hex colour string.
 */
data class WallpaperModel(
    var CategoryId: Int = 0,
    var CategoryName: String = "",
    var WallpaperId: String = "",

    var SmallImageUrl: String = "",
    var SmallImageWidth: Int = 0,
    var SmallImageHeight: Int = 0,
    var SmallImageSize: Long = 0L,

    var MediumImageUrl: String = "",
    var MediumImageWidth: Int = 0,
    var MediumImageHeight: Int = 0,
    var MediumImageSize: Long = 0L,

    var LargeImageUrl: String = "",
    var LargeImageWidth: Int = 0,
    var LargeImageHeight: Int = 0,
    var LargeImageSize: Long = 0L,

    var ImageBackColor: String = "#0F0F0F"
) : Serializable
