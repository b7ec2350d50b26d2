package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A car make with its models.
 */
data class CarsMakes(
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String,
        @SerializedName("car_models") val carModels: List<CarModel>?
) : Serializable
