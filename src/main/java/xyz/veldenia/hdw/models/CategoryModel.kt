package xyz.veldenia.hdw.models

import java.io.Serializable

/**
 * ImageBackColor defaults to the colour string "#0F0F0F" when none is supplied.
 */
data class CategoryModel(
    var CategoryId: String = "", var CategoryName: String = "", var WallpaperCount: Int = 0,
    var SmallImageUrl: String = "", var MediumImageUrl: String = "", var LargeImageUrl: String = "",
    var ImageBackColor: String = "#0F0F0F"
) : Serializable
