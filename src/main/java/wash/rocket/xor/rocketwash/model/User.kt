package wash.rocket.xor.rocketwash.model

import java.io.Serializable

/**
 * The signed-in (or demo) user as stored in Preferences with Gson. Every parameter has a default,
 * so Gson finds a no-argument constructor.
 */
data class User(
    var id: Long? = null,
    var name: String? = null,
    var phone: String? = null,
    var email: String? = null,
    var vehicleList: ArrayList<Vehicle> = arrayListOf(),
    var vehicle: Vehicle? = null
) : Serializable {

    /**
     * The demo user has no server id; a signed-in user always has one. Computed, so Gson does not
     * store it.
     */
    val isTemporary: Boolean
        get() = id == null

    fun hasCars(): Boolean = vehicleList.isNotEmpty()
}
