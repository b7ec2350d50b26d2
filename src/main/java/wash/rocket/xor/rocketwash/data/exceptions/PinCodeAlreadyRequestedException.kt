package wash.rocket.xor.rocketwash.data.exceptions

/**
 * The server still holds a pin code sent for this phone, so no new one was sent.
 */
class PinCodeAlreadyRequestedException : RuntimeException()
