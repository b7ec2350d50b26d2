/*
 * Checks a cold start with no server: the Application is IndividualApplication, the launch intent
 * targets SplashActivity, and launching it must lead to WelcomeActivity being started. No StandIn
 * rule is used here, so no server answers on the configured port.
 */
package wash.rocket.xor.rocketwash

import android.app.Application
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import me.rocketsoft.draveren.individual.base.IndividualApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import wash.rocket.xor.rocketwash.ui.login.WelcomeActivity
import wash.rocket.xor.rocketwash.ui.splash.SplashActivity

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startWithoutServerMovesOnToWelcome() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        assertTrue(app is IndividualApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)

        // use closes the scenario, which destroys the activity, once the checks are done.
        ActivityScenario.launch<SplashActivity>(launch).use {
            pumpUntil { shadowOf(app).peekNextStartedActivity() != null }
            assertEquals(WelcomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
    }
}
