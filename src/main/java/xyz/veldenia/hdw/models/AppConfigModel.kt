/*
 * Serializable, Gson-mapped app configuration record, where isLive defaults to true and
 * isForcefully to false.
 */
package xyz.veldenia.hdw.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor and Gson keeps these
 * defaults for absent keys.
 */
data class AppConfigModel(
    @SerializedName("IsLive") var isLive: Boolean = true,
    @SerializedName("VersionCode") var versionCode: Int = 0,
    @SerializedName("VersionName") var versionName: String = "",
    @SerializedName("IsForcefully") var isForcefully: Boolean = false,
    @SerializedName("ServerDateTime") var serverDateTime: String = ""
) : Serializable
