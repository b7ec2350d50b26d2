/*
 * Serializable request body that ties a reservation and an organization to a scope, a star count
 * and an optional comment. Gson writes the properties under their annotated snake_case keys, so
 * renaming a Kotlin property leaves the JSON unchanged.
 */
package me.draveren.client.data.requests

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AnswerRequest(@SerializedName("reservation_id") val reservationId: Int,
                         @SerializedName("organization_id") val organizationId: Int,
                         @SerializedName("scope") val scope: String,
                         @SerializedName("stars_count")
                         val starsCount: Int,
                         @SerializedName("comment") val comment: String?
) : Serializable
