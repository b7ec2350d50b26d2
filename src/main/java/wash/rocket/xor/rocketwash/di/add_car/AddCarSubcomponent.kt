/*
 * Injects AddCarActivity with AddCarModule's bindings plus those of AppComponent.
 */
package wash.rocket.xor.rocketwash.di.add_car

import dagger.Subcomponent

import wash.rocket.xor.rocketwash.ui.login.sign_in.add_car.AddCarActivity

@Subcomponent(modules = [AddCarModule::class])
interface AddCarSubcomponent {

    fun inject(activity: AddCarActivity)
}
