/*
 * A user profile read by Gson. Every field except id may be null, including the car list under
 * cars_attributes.
 */
package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Profile(
        @SerializedName("id") val id: Long,
        @SerializedName("name") val name: String?,
        @SerializedName("phone") val phone: String?,
        @SerializedName("email") val email: String?,
        @SerializedName("cars_attributes") val cars_attributes: List<CarsAttributes>?
) : Serializable
