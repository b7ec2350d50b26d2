/*
 * Unchecked exception type that carries only a message string.
 */
package wash.rocket.xor.rocketwash.data.exceptions

class UnauthorizedException(message: String) : RuntimeException(message)
