package xyz.veldenia.hdw.models

import java.io.Serializable

/**
 * CategoryList stays null, not empty, when the response omits it.
 */
data class CategoryResponse(var CategoryList: ArrayList<CategoryModel>? = null) : Serializable
