/*
 * Sets up the app process at startup in a fixed order: crash reporting, then the dependency
 * component, then push notifications, then a one-time session reset. ComponentProvider.init must
 * run before clearSessionOnce, because that method gets the session repository from the app
 * component. The push setup stores the device's player id in Constants and sends it to the server
 * once at launch and again on each later subscription change.
 */
package wash.rocket.xor.rocketwash

import android.app.Application
import android.os.Build
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.onesignal.OneSignal
import io.fabric.sdk.android.Fabric
import wash.rocket.xor.rocketwash.business.repositories.session.SessionRepository
import wash.rocket.xor.rocketwash.di.ComponentProvider
import wash.rocket.xor.rocketwash.extentions.log_e
import wash.rocket.xor.rocketwash.extentions.tag
import wash.rocket.xor.rocketwash.util.Constants
import wash.rocket.xor.rocketwash.util.notification.token.NotificationPlayerIdHandler

open class DraveRenBaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        initFabric()
        ComponentProvider.init(this)
        initOneSignal()

        clearSessionOnce()
    }



    private fun initFabric() {
        Fabric.with(
            this, Crashlytics.Builder()
                .core(
                    CrashlyticsCore.Builder().disabled(false).build()
                ).build()
        )
    }

    private fun initOneSignal() {
        val notificationPlayerIdHandler = NotificationPlayerIdHandler()

        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.NONE, OneSignal.LOG_LEVEL.NONE)
        OneSignal.setAppId(Constants.getOnesignalAppId())
        OneSignal.initWithContext(this)
        OneSignal.setLocationShared(false)

        // The device state can be null before registration finishes, so this id may be null, and
        // the same possibly-null value goes to both Constants and the server call.
        val userId = OneSignal.getDeviceState()?.userId
        Constants.setOnesignalPlayerId(OneSignal.getDeviceState()?.userId)

        notificationPlayerIdHandler.registerPlayerIdOnServer(userId)

        // Keeps Constants and the server registration current when the subscription id appears or
        // changes after startup.
        OneSignal.addSubscriptionObserver { changes ->
            val playerId = changes.to.userId
            Constants.setOnesignalPlayerId(playerId)
            notificationPlayerIdHandler.registerPlayerIdOnServer(playerId)
        }
        OneSignal.sendTag("debug", "false")
        log_e("Device: ${Build.MODEL}")
        OneSignal.sendTag("device", Build.MODEL)

    }

    // Logs the user out once per installation, remembered by a stored flag
    private fun clearSessionOnce() {
        val sessionRepository: SessionRepository = ComponentProvider.getAppComponent().getSessionRepository()
        val key = "${tag()}_key_session_cleared"
        if (!sessionRepository.getBoolean(key, false)) {
            // The flag is written only after logout succeeds, so a crash between the two calls
            // repeats the logout on the next start.
            sessionRepository.logout()
            sessionRepository.putBoolean(key, true)
        }
    }
}
