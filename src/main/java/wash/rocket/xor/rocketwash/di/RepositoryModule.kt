/*
 * Dagger module that builds the user and session repositories as AppScope singletons, one instance
 * each per app component. SessionRepositoryImpl is built on Preferences. UserRepositoryImpl
 * receives that same SessionRepository instance, together with Api, ApiMapper and AppProvider from
 * elsewhere in the graph.
 */
package wash.rocket.xor.rocketwash.di

import dagger.Module
import dagger.Provides

import me.draveren.client.data.api.mapper.ApiMapper

import wash.rocket.xor.rocketwash.business.providers.AppProvider
import wash.rocket.xor.rocketwash.business.repositories.session.SessionRepository
import wash.rocket.xor.rocketwash.business.repositories.session.SessionRepositoryImpl
import wash.rocket.xor.rocketwash.business.repositories.user.UserRepository
import wash.rocket.xor.rocketwash.business.repositories.user.UserRepositoryImpl
import wash.rocket.xor.rocketwash.data.api.Api
import wash.rocket.xor.rocketwash.util.Preferences

@Module
class RepositoryModule {

    @Provides
    @AppScope
    fun provideUserRepository(api: Api, apiMapper: ApiMapper, appProvider: AppProvider,
                              sessionRepository: SessionRepository
    ): UserRepository = UserRepositoryImpl(api, apiMapper, appProvider, sessionRepository)


    @Provides
    @AppScope
    fun provideSessionRepository(preferences: Preferences): SessionRepository =
        SessionRepositoryImpl(preferences)

}
