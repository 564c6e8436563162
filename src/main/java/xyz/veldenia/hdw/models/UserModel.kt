package xyz.veldenia.hdw.models

import java.io.Serializable

/**
 * A plain class, not a data class, so equality is by reference.
 */
class UserModel(var UserId: Int = 0, var EmailId: String = "",
                var Username: String = "", var ProfilePhotoUrl: String = "",
                var NotificationToken: String = ""
) : Serializable
