/*
 * Implements the session contract on top of Preferences, where each getter and setter maps to one
 * stored field. The methods that change the user read the stored user, modify it and then write it
 * back whole. Boolean flags go straight to the underlying SharedPreferences.
 */
package wash.rocket.xor.rocketwash.business.repositories.session

import wash.rocket.xor.rocketwash.model.User
import wash.rocket.xor.rocketwash.model.Vehicle
import wash.rocket.xor.rocketwash.util.Preferences

class SessionRepositoryImpl(private val preferences: Preferences) : SessionRepository {

    override fun setSessionId(sessionId: String) {
        preferences.sessionID = sessionId
    }

    /**
     * Checks hasUser first, so a missing user yields null.
     */
    override fun getUser(): User? =
            if (preferences.hasUser()) preferences.user else null

    override fun setUser(user: User) {
        preferences.user = user
    }

    /**
     * The number is kept both on the user, if one exists, and as the last used phone that
     * getPhoneNumber returns.
     */
    override fun setPhoneNumber(phoneNumber: String) {
        val user = preferences.user

        if (user != null) {
            user.phone = phoneNumber
        }

        preferences.user = user
        preferences.saveLastUsedPhone(phoneNumber)
    }

    override fun getSessionId() = preferences.sessionID

    override fun getPhoneNumber() = preferences.lastUsedPhone

    override fun addCar(vehicle: Vehicle) {
        val user = preferences.user

        if (user != null) {
            // The first car added becomes the current vehicle, and later cars only join the list;
            // with no stored user, nothing changes.
            if (user.vehicle == null) {
                user.vehicle = vehicle
            }
            user.vehicleList.add(vehicle)
            preferences.user = user
        }
    }

    override fun putBoolean(key: String, value: Boolean) {
        preferences.sharedPreferences.edit().putBoolean(key, value).apply()
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        return preferences.sharedPreferences.getBoolean(key, defValue)
    }

    override fun logout() = preferences.clear()

    override fun setApiToken(token: String) {
        preferences.apiToken = token
    }

    override fun getApiToken(): String = preferences.apiToken
}
