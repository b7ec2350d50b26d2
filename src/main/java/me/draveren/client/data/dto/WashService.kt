package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A service location (car wash) of an organization.
 */
data class WashService(
        @SerializedName("id") val id: Int,
        @SerializedName("organization_id") val organization_id: Int,
        @SerializedName("name") val name: String,
        @SerializedName("address") val address: String?,
        @SerializedName("latitude") val latitude: Double,
        @SerializedName("longitude") val longitude: Double,
        @SerializedName("phone") val phone: String?
) : Serializable
