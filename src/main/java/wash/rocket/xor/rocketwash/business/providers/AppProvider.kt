package wash.rocket.xor.rocketwash.business.providers

/**
 * What the business layer needs from the Android application: strings and connectivity.
 */
interface AppProvider {

    fun getString(stringRes: Int): String

    fun isConnectionInternet(): Boolean
}
