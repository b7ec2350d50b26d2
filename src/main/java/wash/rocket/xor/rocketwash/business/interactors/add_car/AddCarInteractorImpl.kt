/*
 * Adds a car for the current session: the remote user repository creates it, and the mapped
 * Vehicle is also saved to the session repository.
 */
package wash.rocket.xor.rocketwash.business.interactors.add_car

import wash.rocket.xor.rocketwash.business.repositories.session.SessionRepository
import wash.rocket.xor.rocketwash.business.repositories.user.UserRepository
import wash.rocket.xor.rocketwash.model.Vehicle
import wash.rocket.xor.rocketwash.util.mapToVehicle

class AddCarInteractorImpl(
  private val sessionRepository: SessionRepository,
  private val userRepository: UserRepository
) : AddCarInteractor {

  override suspend fun addCar(brandId: Int, modelId: Long, carNumber: String): Vehicle {
    // Throws if no session id is stored, so a session must exist before calling.
    val authCode = sessionRepository.getSessionId()!!
    // The session copy is written only after a successful remote call and mapping, so a failure
    // leaves the session unchanged.
    return userRepository.addCar(authCode, brandId, modelId, carNumber).mapToVehicle()
      .also { sessionRepository.addCar(it) }
  }
}
