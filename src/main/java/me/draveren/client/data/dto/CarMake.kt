/*
 * A car make as Gson reads it, with an Int id and a name.
 */
package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CarMake(
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String
) : Serializable
