package xyz.veldenia.hdw.models

import java.io.Serializable

/**
 * UserInfo is null when the response omits the user object.
 */
data class UserInfoResponse(var UserInfo: UserModel? = null) : Serializable
