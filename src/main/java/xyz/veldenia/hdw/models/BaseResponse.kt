/*
 * Generic response envelope with code and status strings and a nullable payload T, covariant
 * through out so subtype payloads assign upward.
 */
package xyz.veldenia.hdw.models

import com.google.gson.annotations.SerializedName

data class BaseResponse<out T>(@SerializedName("ResponseCode") val responseCode: String = "", @SerializedName("ResponseStatus") val responseStatus: String = "", @SerializedName("ResponseData") val responseData: T? = null)
