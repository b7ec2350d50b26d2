/*
 * Injects MenuActivity from the bindings of AppComponent.
 */
package wash.rocket.xor.rocketwash.di.main

import dagger.Subcomponent

import wash.rocket.xor.rocketwash.ui.main.menu.MenuActivity

@Subcomponent(modules = [MainModule::class])
interface MainSubComponent {

    fun inject(activity: MenuActivity)
}
