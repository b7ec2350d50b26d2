package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The organization's texts for the app (the spelling of recomendations is the server's).
 */
data class MobileInfo(
        @SerializedName("description") val description: String?,
        @SerializedName("recomendations") val recomendations: String?
) : Serializable
