/*
 * Pairs a category name with its ChoiceService entries, read by Gson from the category and
 * services keys.
 */
package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GroupServices(
        @SerializedName("category")
        var category: String,

        @SerializedName("services")
        var services: ArrayList<ChoiceService>
) : Serializable
