/*
 * Gson fills the inherited status and data, plus the three totals, from one JSON object.
 */
package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import me.draveren.client.data.responses.BaseResponse

/**
 * Completed orders with the totals the server sends beside them.
 */
class HistoryCompletableResult(
        status: String?,
        data: List<OrderCompleted>?,
        @SerializedName("total_count") val totalCount: Int,
        @SerializedName("total_paid_with_bonuses") val totalPaidWithBonuses: Double,
        @SerializedName("total_discount_received") val totalDiscountReceived: Double
) : BaseResponse<List<OrderCompleted>?>(status, data), Serializable {

    /**
     * Never null: a missing data field yields an empty list, so callers need no null check.
     */
    val list get() = data ?: emptyList()
}
