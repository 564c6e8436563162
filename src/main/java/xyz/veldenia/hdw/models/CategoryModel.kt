/*
 * Serializable, Gson-mapped category record with a name, wallpaper count, three image URL sizes
 * and a background colour string.
 */
package xyz.veldenia.hdw.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Missing keys fall back to empty strings and a count of 0, except ImageBackColor, which falls
 * back to the #0F0F0F string.
 */
data class CategoryModel(
    @SerializedName("CategoryId") var categoryId: String = "", @SerializedName("CategoryName") var categoryName: String = "", @SerializedName("WallpaperCount") var wallpaperCount: Int = 0,
    @SerializedName("SmallImageUrl") var smallImageUrl: String = "", @SerializedName("MediumImageUrl") var mediumImageUrl: String = "", @SerializedName("LargeImageUrl") var largeImageUrl: String = "",
    @SerializedName("ImageBackColor") var imageBackColor: String = "#0F0F0F"
) : Serializable
