/*
 * Serializable base holding the server's optional result string, which is null when absent.
 */
package wash.rocket.xor.rocketwash.data.dto.base

import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class BaseData(
    @SerializedName("result")
    var result: String? = null
) : Serializable
