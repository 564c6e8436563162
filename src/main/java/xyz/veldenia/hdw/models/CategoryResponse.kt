/*
 * Holds the CategoryList array as an ArrayList, null when the key is missing.
 */
package xyz.veldenia.hdw.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CategoryResponse(@SerializedName("CategoryList") var categoryList: ArrayList<CategoryModel>? = null) : Serializable
