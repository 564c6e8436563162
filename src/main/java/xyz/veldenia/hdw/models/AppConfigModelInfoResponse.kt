/*
 * Wraps an AppConfigModel read from the AppConfigInfo key, null when absent.
 */
package xyz.veldenia.hdw.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AppConfigModelInfoResponse(
    @SerializedName("AppConfigInfo") var appConfigInfo: AppConfigModel? = null
) : Serializable
