/*
 * Shows the splash layout, then loads mobile info and, when a session exists, the user profile
 * into preferences before opening the next screen after a delay. Every success and failure
 * callback ends in openNextScreen, so a failed request still leads onward. The choice of screen
 * reads preferences only after those writes have been made.
 */
package wash.rocket.xor.rocketwash.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.crashlytics.android.Crashlytics
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.rocketwash.ui.BaseActivity
import wash.rocket.xor.rocketwash.ui.login.WelcomeActivity
import wash.rocket.xor.rocketwash.ui.main.MainActivity
import wash.rocket.xor.rocketwash.util.Constants
import wash.rocket.xor.rocketwash.util.mapToUser

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        loadBaseData()
    }

    private fun loadBaseData() {
        apiSupport.getMobileInfo(
                Constants.getOrganizationId(), preferences.apiToken, { result ->
            preferences.information = result.description
            preferences.recommendation = result.recomendations
            if (preferences.isSessionExists()) {

                apiSupport.getProfile(preferences.sessionID,
                        Constants.getOrganizationId(), { profile -> preferences.user = profile.data.mapToUser(); openNextScreen() },
                        { it.printStackTrace(); Crashlytics.logException(it); openNextScreen() })
            } else openNextScreen()
        }, { throwable -> throwable.printStackTrace(); Crashlytics.logException(throwable); openNextScreen() })
    }

    fun openNextScreen() {
        val sessionID = preferences.sessionID
        // Goes to MainActivity when a preselected brand is set, the session ID is non-empty, or a
        // stored user exists whose isTemporary is true or null (&& binds tighter than ||);
        // otherwise WelcomeActivity.
        val nextScreen = if (Constants.getPreSelectedBrandId() != null || !sessionID.isNullOrEmpty() || preferences.hasUser() && preferences.user?.isTemporary != false)
            MainActivity::class.java else WelcomeActivity::class.java
        // Waits 3000 ms, starts the chosen activity with a fade, then finishes so that back does
        // not return to the splash.
        Handler().postDelayed(
                {
                    startActivity(Intent(this, nextScreen))
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    finish()
                }, 3000
        )
    }
}
