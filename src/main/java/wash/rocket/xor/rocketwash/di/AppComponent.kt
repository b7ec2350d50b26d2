/*
 * The root Dagger graph, built from AppModule, ApiModule and RepositoryModule. Its properties and
 * getSessionRepository expose app-scoped objects to code that is not injected. The plus methods
 * create subcomponents for the login, add-car and main screens, and those inherit every binding of
 * this graph.
 */
package wash.rocket.xor.rocketwash.di

import dagger.Component

import me.draveren.client.data.api.support.ApiSupportImpl

import wash.rocket.xor.rocketwash.business.repositories.session.SessionRepository
import wash.rocket.xor.rocketwash.data.api.Api
import wash.rocket.xor.rocketwash.di.add_car.AddCarModule
import wash.rocket.xor.rocketwash.di.add_car.AddCarSubcomponent
import wash.rocket.xor.rocketwash.di.api.ApiModule
import wash.rocket.xor.rocketwash.di.login.LoginModule
import wash.rocket.xor.rocketwash.di.login.LoginSubcomponent
import wash.rocket.xor.rocketwash.di.main.MainModule
import wash.rocket.xor.rocketwash.di.main.MainSubComponent
import wash.rocket.xor.rocketwash.util.Preferences

/**
 * Built once by ComponentProvider.init; the subcomponents share its app-scoped instances.
 */
@AppScope
@Component(modules = [AppModule::class, ApiModule::class, RepositoryModule::class])
interface AppComponent {

    val api: Api

    val preferences: Preferences

    val apiSupport: ApiSupportImpl

    fun getSessionRepository(): SessionRepository

    /**
     * Each call builds a new LoginSubcomponent, with fresh LoginScope instances.
     */
    fun plusLoginSubComponent(loginModule: LoginModule): LoginSubcomponent

    fun plusAddCarSubComponent(addCarModule: AddCarModule): AddCarSubcomponent

    fun plusMainSubComponent(mainModule: MainModule): MainSubComponent
}
