package me.draveren.client.data.exceptions

/**
 * A failed API call: the HTTP code and the server's result text (or "code reason").
 */
class ApiResponseException(val code: Int, message: String?) : RuntimeException(message)
