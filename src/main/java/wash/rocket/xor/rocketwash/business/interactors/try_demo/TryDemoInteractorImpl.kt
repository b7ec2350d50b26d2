/*
 * Builds a demo account without signing in: the chosen brand, model and optional plate form one
 * vehicle, which becomes both the user's current vehicle and the sole entry of the user's vehicle
 * list, and that user is then saved to preferences.
 */
package wash.rocket.xor.rocketwash.business.interactors.try_demo

import wash.rocket.xor.rocketwash.business.repositories.user.UserRepository
import wash.rocket.xor.rocketwash.model.User
import wash.rocket.xor.rocketwash.model.Vehicle
import wash.rocket.xor.rocketwash.util.Preferences

class TryDemoInteractorImpl(
        private val userRepository: UserRepository,
        private val preferences: Preferences
) : TryDemoInteractor {

    override suspend fun createDemoAccount(brand: Vehicle.Brand, model: Vehicle.Model, carTag: String?) {
        val demoVehicle = Vehicle(brand, model, carTag)
        val demoUser = User(
                vehicle = demoVehicle,
                vehicleList = arrayListOf(demoVehicle)
        )

        preferences.user = demoUser
    }
}
