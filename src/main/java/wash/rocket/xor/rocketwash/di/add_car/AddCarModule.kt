/*
 * Gives the add-car screen its interactor, built from the app-wide session and user repositories.
 */
package wash.rocket.xor.rocketwash.di.add_car

import dagger.Module
import dagger.Provides

import wash.rocket.xor.rocketwash.business.interactors.add_car.AddCarInteractor
import wash.rocket.xor.rocketwash.business.interactors.add_car.AddCarInteractorImpl
import wash.rocket.xor.rocketwash.business.repositories.session.SessionRepository
import wash.rocket.xor.rocketwash.business.repositories.user.UserRepository

@Module
class AddCarModule {

    /**
     * This binding is unscoped, so every injection creates a new AddCarInteractorImpl.
     */
    @Provides
    fun provideAddCarInteractor(sessionRepository: SessionRepository, userRepository: UserRepository): AddCarInteractor =
        AddCarInteractorImpl(sessionRepository, userRepository)
}
