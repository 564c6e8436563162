/*
 * Wraps a single UserModel from the UserInfo key, null if absent.
 */
package xyz.veldenia.hdw.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserInfoResponse(@SerializedName("UserInfo") var userInfo: UserModel? = null) : Serializable
