/*
 * Gson reads the reservation reply into this class. The created reservation sits in the inherited
 * data field.
 */
package me.draveren.client.data.responses

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Reservation is nested, so code outside refers to it as ReservationResponse.Reservation.
 */
class ReservationResponse(status: String?, data: Reservation) :
        BaseResponse<ReservationResponse.Reservation>(status, data) {

    /**
     * The reservation the server created.
     */
    data class Reservation(
            @SerializedName("id") val id: Int,
            @SerializedName("service_location_id") val serviceLocationId: Int,
            @SerializedName("time_from") val timeFrom: String?
    ) : Serializable
}
