/*
 * Serializable, Gson-mapped user record holding an Int id plus email, username, photo URL and
 * notification token strings.
 */
package xyz.veldenia.hdw.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A plain class rather than a data class, so it has no generated equals, hashCode, copy or
 * toString.
 */
class UserModel(@SerializedName("UserId") var userId: Int = 0, @SerializedName("EmailId") var emailId: String = "",
                @SerializedName("Username") var username: String = "", @SerializedName("ProfilePhotoUrl") var profilePhotoUrl: String = "",
                @SerializedName("NotificationToken") var notificationToken: String = ""
) : Serializable
