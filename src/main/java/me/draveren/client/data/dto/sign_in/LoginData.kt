/*
 * A sign-in result read by Gson, made of the session id and the user's profile.
 */
package me.draveren.client.data.dto.sign_in

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import me.draveren.client.data.dto.Profile

data class LoginData(
        @SerializedName("session_id") val session_id: String,
        @SerializedName("profile") val profile: Profile
) : Serializable
