/*
 * Unchecked exception for PIN-code failures that holds only the supplied message text.
 */
package me.draveren.client.data.exceptions

class PinCodeException(message: String) : RuntimeException(message)
