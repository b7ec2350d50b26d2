package wash.rocket.xor.rocketwash.di

import javax.inject.Scope

/**
 * One instance per AppComponent, that is per application process.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class AppScope
