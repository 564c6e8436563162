package xyz.veldenia.hdw.models

import java.io.Serializable

/**
 * Every field has a default, so missing response fields fall back to these values.
 */
data class AppConfigModel(
    var IsLive: Boolean = true,
    var VersionCode: Int = 0,
    var VersionName: String = "",
    var IsForcefully: Boolean = false,
    var ServerDateTime: String = ""
) : Serializable
