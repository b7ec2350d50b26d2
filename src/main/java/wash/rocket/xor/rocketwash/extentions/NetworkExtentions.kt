package wash.rocket.xor.rocketwash.extentions

import me.rocketsoft.draveren.individual.base.R

import wash.rocket.xor.rocketwash.business.providers.AppProvider
import wash.rocket.xor.rocketwash.data.exceptions.NetworkException

/**
 * Throws NetworkException, with a message for the user, when the device has no connection.
 */
fun AppProvider.isOnlineOrThrow() {
    if (!isConnectionInternet()) {
        throw NetworkException(getString(R.string.error_no_internet))
    }
}
