/*
 * Gson request body for the PIN request call, mapping each property to its snake_case JSON key.
 */
package wash.rocket.xor.rocketwash.data.api.request

import com.google.gson.annotations.SerializedName

data class PinCodeRequest(
    @SerializedName("phone") val phone: String,
    @SerializedName("organization_id") val organization_id: Int?,
    @SerializedName("token") val token: String
)
