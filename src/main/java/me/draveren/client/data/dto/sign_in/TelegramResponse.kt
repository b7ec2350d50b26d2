/*
 * Gson reads two nullable strings from the JSON keys "url" and "qr_code", and either may be
 * absent.
 */
package me.draveren.client.data.dto.sign_in

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TelegramResponse(
        @SerializedName("url") val url: String?,
        @SerializedName("qr_code")val qrCode: String?
) : Serializable
