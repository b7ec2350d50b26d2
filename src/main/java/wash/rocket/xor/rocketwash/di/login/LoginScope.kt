package wash.rocket.xor.rocketwash.di.login

import javax.inject.Scope

/**
 * One instance per LoginSubcomponent. ComponentProvider keeps a single subcomponent, so the
 * sign-in screens share the interactor and with it the phone and the resend timer.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class LoginScope
