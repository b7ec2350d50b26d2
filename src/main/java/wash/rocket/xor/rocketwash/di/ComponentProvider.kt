/*
 * Holds the process-wide Dagger AppComponent and lazily creates the login, add-car and main
 * subcomponents from it. init must run before any getter, because each getter reaches the app
 * component through a non-null assertion. Each subcomponent is built on its first request and then
 * cached in its nested object, so all callers share the same instance and its scoped objects.
 */
package wash.rocket.xor.rocketwash.di

import android.app.Application

import wash.rocket.xor.rocketwash.di.add_car.AddCarModule
import wash.rocket.xor.rocketwash.di.add_car.AddCarSubcomponent
import wash.rocket.xor.rocketwash.di.api.ApiModule
import wash.rocket.xor.rocketwash.di.login.LoginModule
import wash.rocket.xor.rocketwash.di.login.LoginSubcomponent
import wash.rocket.xor.rocketwash.di.main.MainModule
import wash.rocket.xor.rocketwash.di.main.MainSubComponent

object ComponentProvider {

    private var appComponent: AppComponent? = null

    /**
     * Calling init again replaces the app component, but subcomponents already cached keep
     * pointing at the old one.
     */
    fun init(application: Application) {
        appComponent = DaggerAppComponent
                .builder()
                .appModule(AppModule(application))
                .apiModule(ApiModule())
                .build()
    }

    fun getAppComponent(): AppComponent {
        // Throws NullPointerException if init has not been called yet.
        return appComponent!!
    }

    object Login {

        private var loginSubComponent: LoginSubcomponent? = null

        fun getLoginSubcomponent(): LoginSubcomponent {
            if (loginSubComponent == null) {
                loginSubComponent = getAppComponent()
                    .plusLoginSubComponent(LoginModule())
            }
            return loginSubComponent!!
        }
    }

    object AddCar {

        private var addCarSubComponent: AddCarSubcomponent? = null

        fun getAddCarComponent(): AddCarSubcomponent {
            if (addCarSubComponent == null) {
                addCarSubComponent = getAppComponent().plusAddCarSubComponent(AddCarModule())
            }
            return addCarSubComponent!!
        }
    }

    object Main {

        private var mainSubComponent: MainSubComponent? = null

        fun getMainComponent(): MainSubComponent {
            if (mainSubComponent == null) {
                mainSubComponent = getAppComponent().plusMainSubComponent(MainModule())
            }
            return mainSubComponent!!
        }
    }
}
