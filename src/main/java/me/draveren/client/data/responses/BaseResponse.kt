/*
 * Generic envelope that Gson fills from a "status" string and a "data" payload; subclasses fix the
 * payload type.
 */
package me.draveren.client.data.responses

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class BaseResponse<T>(@SerializedName("status") val status: String? = null,
                           @SerializedName("data") val data: T) : Serializable {

    /**
     * A null status gives false, and the match is case-sensitive, so "SUCCESS" also gives false.
     */
    val isSuccess: Boolean
        get() = status.equals("success")
}
