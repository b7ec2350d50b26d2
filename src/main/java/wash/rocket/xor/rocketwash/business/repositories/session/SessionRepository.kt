/*
 * Contract for locally kept session state: session id, API token, the stored user and their cars,
 * the last used phone number, and arbitrary boolean flags.
 */
package wash.rocket.xor.rocketwash.business.repositories.session

import wash.rocket.xor.rocketwash.model.User
import wash.rocket.xor.rocketwash.model.Vehicle

interface SessionRepository {

    fun setSessionId(sessionId: String)

    fun setApiToken(token: String)

    fun getApiToken(): String

    /**
     * Null when no user is stored.
     */
    fun getUser(): User?

    fun setUser(user: User)

    fun setPhoneNumber(phoneNumber: String)

    fun getSessionId(): String?

    fun getPhoneNumber(): String?

    fun addCar(vehicle: Vehicle)

    fun putBoolean(key: String, value: Boolean)

    fun getBoolean(key: String, defValue: Boolean): Boolean

    fun logout(): Boolean
}
