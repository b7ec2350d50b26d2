/*
 * Supplies the login flow with the sign-in interactor, the demo-account interactor and the
 * phone-number library. The sign-in interactor and PhoneNumberUtil are LoginScope, so they last as
 * long as one LoginSubcomponent. The repositories, AppProvider, Preferences and Context come from
 * the parent graph.
 */
package wash.rocket.xor.rocketwash.di.login

import android.content.Context

import dagger.Module
import dagger.Provides

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

import wash.rocket.xor.rocketwash.business.interactors.login.LoginInteractor
import wash.rocket.xor.rocketwash.business.interactors.login.LoginInteractorImpl
import wash.rocket.xor.rocketwash.business.interactors.login.PinCodeTimerTask
import wash.rocket.xor.rocketwash.business.interactors.try_demo.TryDemoInteractor
import wash.rocket.xor.rocketwash.business.interactors.try_demo.TryDemoInteractorImpl
import wash.rocket.xor.rocketwash.business.providers.AppProvider
import wash.rocket.xor.rocketwash.business.repositories.session.SessionRepository
import wash.rocket.xor.rocketwash.business.repositories.user.UserRepository
import wash.rocket.xor.rocketwash.util.Preferences

/**
 * provideSignInInteractor creates a new PinCodeTimerTask itself instead of injecting one. The
 * timer therefore lives and dies with the one scoped interactor.
 */
@Module
class LoginModule {

    /**
     * Login-scoped: SignInActivity and SignInFinishActivity must see the same phone, country code
     * and pin code timer.
     */
    @Provides
    @LoginScope
    fun provideSignInInteractor(
        userRepository: UserRepository,
        sessionRepository: SessionRepository,
        appProvider: AppProvider,
        phoneNumberUtil: PhoneNumberUtil,
        preferences: Preferences
    ): LoginInteractor = LoginInteractorImpl(
        sessionRepository, userRepository, appProvider, phoneNumberUtil, PinCodeTimerTask(), preferences
    )

    /**
     * This binding is unscoped, so each injection creates a new TryDemoInteractorImpl.
     */
    @Provides
    fun provideTryDemoInteractor(userRepository: UserRepository, preferences: Preferences): TryDemoInteractor =
        TryDemoInteractorImpl(userRepository, preferences)

    /**
     * Loading the phone number metadata is costly, so one instance serves the login flow.
     */
    @Provides
    @LoginScope
    fun providePhoneNumberUtil(context: Context): PhoneNumberUtil = PhoneNumberUtil.createInstance(context)
}
