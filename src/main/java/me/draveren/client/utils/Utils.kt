package me.draveren.client.utils

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Debug log tagged with the simple class name of obj (the full name for anonymous classes).
 */
fun log(obj: Any, message: String) {
    Log.d(obj.javaClass.simpleName.ifEmpty { obj.javaClass.name }, message)
}

@Suppress("DEPRECATION")
fun Context.isOnline(): Boolean =
    (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo?.isConnected == true

/**
 * Parses value in the device's time zone; null when it does not match format.
 */
fun toDateWithFormat(value: String, format: String): Date? =
    try {
        SimpleDateFormat(format, Locale.US).parse(value)
    } catch (e: ParseException) {
        null
    }
