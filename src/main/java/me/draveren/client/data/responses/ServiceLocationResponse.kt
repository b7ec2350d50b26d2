package me.draveren.client.data.responses

/**
 * Gson reads the location object into a map, so data is Any.
 */
class ServiceLocationResponse(status: String?, data: Any) : BaseResponse<Any>(status, data) {

    /**
     * The location's "phone", or "" when it has none.
     */
    fun getMobilePhone(data: Map<String, Any>): String = data["phone"]?.toString() ?: ""
}
