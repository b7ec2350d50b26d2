/*
 * A car model as Gson reads it; unlike CarMake, its id is a Long.
 */
package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CarModel(
        @SerializedName("id") val id: Long,
        @SerializedName("name") val name: String
) : Serializable
