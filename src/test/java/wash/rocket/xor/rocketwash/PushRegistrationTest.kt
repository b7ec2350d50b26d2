/*
 * Checks that the OneSignal player id reaches the server's register endpoint for the current
 * session. registered reads, under the state's lock, the player ids the server keeps for the
 * session id in preferences, in the order they arrived. A repeated initWithContext must add a
 * second entry. One test stops the server between two such calls, to see the failure logged and
 * the next registration still arrive.
 */
package wash.rocket.xor.rocketwash

import com.onesignal.OneSignal
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import me.rocketsoft.draveren.individual.base.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import wash.rocket.xor.rocketwash.di.ComponentProvider
import wash.rocket.xor.rocketwash.util.Constants
import wash.rocket.xor.rocketwash.util.notification.token.NotificationPlayerIdHandler

@RunWith(RobolectricTestRunner::class)
class PushRegistrationTest {

    @get:Rule
    val standIn = StandIn()

    /**
     * Empty rather than null when the stored session id has no session on the server, or that
     * session has no ids.
     */
    private fun registered(): List<String> = synchronized(standIn.server.state) {
        standIn.server.state.sessions[ComponentProvider.getAppComponent().preferences.sessionID]?.playerIds?.toList().orEmpty()
    }

    @Test
    fun playerIdRegisteredWithSessionAtStartAndOnChange() {
        standIn.signIn("+79001234567")
        // Waits for both the id and its registration, since the id is set on its own schedule and
        // the sign-in then sends it.
        pumpUntil { Constants.getOnesignalPlayerId() != null && registered() == listOf(Constants.getOnesignalPlayerId()) }

        OneSignal.initWithContext(app())  // the push service hands the device a new player id
        pumpUntil { registered().size == 2 }
        // The second entry equals both OneSignal's current id and the one Constants holds.
        assertEquals(OneSignal.getDeviceState().userId, registered()[1])
        assertEquals(Constants.getOnesignalPlayerId(), registered()[1])
    }

    @Test
    fun playerIdWithoutSessionSendsNothing() {
        val out = System.out
        val seen = ByteArrayOutputStream()
        // Autoflush on the capture, and the restore in finally, keep System.out working even if a
        // wait fails.
        System.setOut(PrintStream(seen, true))
        try {
            pumpUntil { Constants.getOnesignalPlayerId() != null }  // the start's id, no session yet
            standIn.signIn("+79001234567")  // the sign-in registers it
            pumpUntil { registered().isNotEmpty() }
        } finally {
            System.setOut(out)
        }
        // Exactly one register_device request appears, with a 200, so the id known before sign-in
        // caused no request of its own.
        assertEquals(listOf("stand-in: POST /api/v1/one_signal/register_device -> 200"),
            seen.toString().lines().filter { "register_device" in it })
    }

    @Test
    fun aFailedRegistrationLeavesTheNextOneWorking() {
        standIn.signIn("+79001234567")
        pumpUntil { registered().size == 1 }
        standIn.server.stop()
        OneSignal.initWithContext(app())
        // The handler logs this line under its class name when the update request fails.
        pumpUntil { ShadowLog.getLogsForTag(NotificationPlayerIdHandler::class.java.simpleName).any { it.msg == "Updating error..." } }

        // Restarted on the port of the app's API base URL.
        standIn.server.start(java.net.URI(app().getString(R.string.api_base_url)).port)
        OneSignal.initWithContext(app())
        // Two entries, not three: the failed attempt added nothing, and the next id registers
        // normally.
        pumpUntil { registered().size == 2 }
        assertEquals(OneSignal.getDeviceState().userId, registered()[1])
    }
}
