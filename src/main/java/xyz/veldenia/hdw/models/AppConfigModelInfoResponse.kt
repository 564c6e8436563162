package xyz.veldenia.hdw.models

import java.io.Serializable

/**
 * AppConfigInfo is null when the response carries no config object.
 */
data class AppConfigModelInfoResponse(
    var AppConfigInfo: AppConfigModel? = null
) : Serializable
