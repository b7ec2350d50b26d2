/*
 * Sends the device's push player id and the stored session token to the server through
 * Api.registerDevice. registerPlayerIdOnServer first records the id in the shared companion field.
 * It then returns early, logging only, when the session token or the id is null. Otherwise it
 * launches a coroutine on the main dispatcher, runs the call on the IO dispatcher, awaits its
 * result and logs success. An attached exception handler prints, reports to Crashlytics and logs
 * any failure.
 */
package wash.rocket.xor.rocketwash.util.notification.token

import android.util.Log
import com.crashlytics.android.Crashlytics
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import wash.rocket.xor.rocketwash.data.api.Api
import wash.rocket.xor.rocketwash.di.ComponentProvider
import me.draveren.client.utils.log
import wash.rocket.xor.rocketwash.util.Constants
import wash.rocket.xor.rocketwash.util.Preferences

class NotificationPlayerIdHandler(
    private val parentJob: Job = SupervisorJob()
) {
    companion object {
        private val TAG = NotificationPlayerIdHandler::class.java.simpleName
        /**
         * Shared by every instance and readable from anywhere, but writable only inside this
         * class.
         */
        var playerId :String?=null
            private set
    }

    fun registerPlayerIdOnServer(playerIdNew: String?) {
        val api: Api = ComponentProvider.getAppComponent().api
        val preferences: Preferences = ComponentProvider.getAppComponent().preferences
        // Stored before the null checks, so the newest id is kept even when registration is
        // skipped.
        playerId = playerIdNew

        val token = preferences.sessionID
        if (token == null) {
            Log.e(
                TAG,
                "User token is null. Device didn't registered on the server"
            )
            return
        }
        if (playerId == null) {
            Log.e(
                TAG,
                "PlayerId is null. Device didn't registered on the server"
            )
            return
        }
        // parentJob ties this request to the handler's job, so cancelling it cancels the request;
        // failures are logged and reported rather than thrown, and leave later requests running.
        GlobalScope.launch(Dispatchers.Main + parentJob +
                object : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
                    override fun handleException(context: CoroutineContext, exception: Throwable) {
                        exception.printStackTrace()
                        Crashlytics.logException(exception)
                        log(this@NotificationPlayerIdHandler, "Updating error...")
                    }
                }) {
            withContext(Dispatchers.IO) {
                api.registerDevice(
                    token,
                    Constants.getOnesignalAppId(),
                    playerId!!,
                    Constants.getOrganizationId()
                )
            }.await()

            // Reached only when await completes without throwing; otherwise the handler above runs
            // instead.
            log(this@launch, "Updating success")
        }
    }
}
