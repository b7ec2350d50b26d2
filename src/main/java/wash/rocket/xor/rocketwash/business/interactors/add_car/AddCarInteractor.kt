package wash.rocket.xor.rocketwash.business.interactors.add_car

import wash.rocket.xor.rocketwash.model.Vehicle

interface AddCarInteractor {

    /**
     * Adds the car to the signed-in user on the server and then to the stored user.
     */
    suspend fun addCar(brandId: Int, modelId: Long, carNumber: String): Vehicle
}
