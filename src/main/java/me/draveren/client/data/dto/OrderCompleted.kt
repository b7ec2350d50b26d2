package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A completed reservation; services are the names of the services done, answer is the review
 * left for it, if any.
 */
data class OrderCompleted(
        @SerializedName("id") val id: Int,
        @SerializedName("organization_id") val organizationId: Int,
        @SerializedName("service_location_name") val washName: String?,
        @SerializedName("time_from") val timeFrom: String?,
        @SerializedName("services") val services: List<String>?,
        @SerializedName("price") val price: Double,
        @SerializedName("paid_bonuses") val paidBonuses: Double,
        @SerializedName("discount") val discount: Double,
        @SerializedName("answer") val answer: Answer?
) : Serializable {

    companion object {
        const val EXTRA_ORDER_COMPLETED = "extra_order_completed"
    }
}
