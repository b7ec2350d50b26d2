/*
 * Plain holder pairing a phone number with its PIN code; it has no serialization annotations.
 */
package me.draveren.client.data.dto.sign_in

class SignIn(val phone: String, val pinCode: String)
