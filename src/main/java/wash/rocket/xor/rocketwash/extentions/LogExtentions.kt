package wash.rocket.xor.rocketwash.extentions

import android.util.Log

/**
 * The log tag of the receiver: its class's simple name, or the full name for anonymous classes.
 */
fun Any.tag(): String = javaClass.simpleName.ifEmpty { javaClass.name }

fun Any.log_i(message: String) {
    Log.i(tag(), message)
}

fun Any.log_d(message: String) {
    Log.d(tag(), message)
}

fun Any.log_e(message: String) {
    Log.e(tag(), message)
}
