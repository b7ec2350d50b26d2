package wash.rocket.xor.rocketwash.business.interactors.try_demo

import wash.rocket.xor.rocketwash.model.Vehicle

interface TryDemoInteractor {

    /**
     * Stores a local demo user that owns the one car given; the server is not asked.
     */
    suspend fun createDemoAccount(brand: Vehicle.Brand, model: Vehicle.Model, carTag: String?)
}
