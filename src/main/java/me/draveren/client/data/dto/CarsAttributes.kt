package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A car of a profile. carMake and carModel are declared non-null, but Gson leaves them null when
 * the JSON lacks them, which is why mapToUser filters such cars out.
 */
data class CarsAttributes(
        @SerializedName("id") val id: Long,
        @SerializedName("car_make") val carMake: CarMake,
        @SerializedName("car_model") val carModel: CarModel,
        @SerializedName("tag") val tag: String?
) : Serializable
