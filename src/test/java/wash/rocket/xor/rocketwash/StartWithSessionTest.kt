/*
 * Checks a start with a stored session. StandIn.signIn logs +79001234567 in through the app's
 * login code, the stored user is then cleared, and SplashActivity is launched. The test passes
 * only if MainActivity is started and the user, with its Toyota, and the information are stored
 * again.
 */
package wash.rocket.xor.rocketwash

import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import wash.rocket.xor.rocketwash.di.ComponentProvider
import wash.rocket.xor.rocketwash.ui.main.MainActivity
import wash.rocket.xor.rocketwash.ui.splash.SplashActivity

@RunWith(RobolectricTestRunner::class)
class StartWithSessionTest {

    @get:Rule
    val standIn = StandIn()

    @Test
    fun startWithSessionStoresProfileAndOpensMain() {
        standIn.signIn("+79001234567")
        val preferences = ComponentProvider.getAppComponent().preferences
        // Clearing the user makes the checks after launch prove that the start fetched it again.
        preferences.setUser(null)

        ActivityScenario.launch(SplashActivity::class.java).use {
            pumpUntil { shadowOf(app()).peekNextStartedActivity() != null }
            assertEquals(MainActivity::class.java.name, shadowOf(app()).nextStartedActivity.component!!.className)
        }
        val user = preferences.user
        assertNotNull(user)
        // The phone comes back without the plus that was signed in with.
        assertEquals("79001234567", user.phone)
        assertEquals("Toyota", user.vehicle!!.brand.name)
        assertNotNull(preferences.information)
    }
}
