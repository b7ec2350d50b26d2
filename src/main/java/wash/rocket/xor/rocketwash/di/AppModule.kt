/*
 * Dagger module that supplies the Application as a Context. From that Context it builds one
 * AppProvider and one Preferences per AppScope component.
 */
package wash.rocket.xor.rocketwash.di

import android.app.Application
import android.content.Context

import dagger.Module
import dagger.Provides

import wash.rocket.xor.rocketwash.business.providers.AppProvider
import wash.rocket.xor.rocketwash.business.providers.AppProviderImpl
import wash.rocket.xor.rocketwash.util.Preferences

@Module
class AppModule(private val application: Application) {

    @Provides
    @AppScope
    fun provideApplication() = application as Context

    @Provides
    @AppScope
    fun provideAppProvider(context: Context) = AppProviderImpl(context) as AppProvider

    @Provides
    @AppScope
    fun providePreferences(context: Context) = Preferences(context)

}
