/*
 * Serializable reservation body that Gson writes with snake_case keys for the location, car,
 * organization, start time, channel and services. The start time and the services are sent as
 * plain strings.
 */
package me.draveren.client.data.requests

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * carwashId goes out under the key "service_location_id", so code reading the JSON must use that
 * name.
 */
data class ReservationRequest(@SerializedName("service_location_id") val carwashId: Int,
                              @SerializedName("car_id") val carId: Long,
                              @SerializedName("organization_id") val organizationId: Int,
                              @SerializedName("time_from") val timeFrom: String,
                              @SerializedName("channel") val channel : String,
                              @SerializedName("services") val services : String
) : Serializable {
    /**
     * Gson maps each Service to a JSON object with "id" and "count" keys.
     */
    class Service(@SerializedName("id") val id: Int,
                  @SerializedName("count") val count: Int) : Serializable
}
