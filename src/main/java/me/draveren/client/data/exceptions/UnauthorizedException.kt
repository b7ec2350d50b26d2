package me.draveren.client.data.exceptions

/**
 * The server answered 401: the session is unknown or missing.
 */
class UnauthorizedException(message: String? = null) : RuntimeException(message)
