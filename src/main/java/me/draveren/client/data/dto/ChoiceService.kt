package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A service that can be booked; duration is in minutes.
 */
data class ChoiceService(
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String?,
        @SerializedName("price") val price: Double,
        @SerializedName("duration") val duration: Int,
        @SerializedName("description") val description: String?
) : Serializable
