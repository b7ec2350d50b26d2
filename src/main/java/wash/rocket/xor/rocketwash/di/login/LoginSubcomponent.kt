/*
 * Injects the three login screens. All of them draw on the LoginScope instances of one
 * subcomponent, so the sign-in state carries over between them.
 */
package wash.rocket.xor.rocketwash.di.login

import dagger.Subcomponent

import wash.rocket.xor.rocketwash.ui.login.sign_in.SignInActivity
import wash.rocket.xor.rocketwash.ui.login.sign_in.SignInFinishActivity
import wash.rocket.xor.rocketwash.ui.login.try_demo.TryDemoActivity

@LoginScope
@Subcomponent(modules = [LoginModule::class])
interface LoginSubcomponent {

    fun inject(activity: SignInActivity)

    fun inject(activity: SignInFinishActivity)

    fun inject(activity: TryDemoActivity)
}
