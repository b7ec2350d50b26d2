/*
 * Shows the menu screen. Injection supplies sessionRepository first. onCreate then sets the
 * layout, the toolbar, button visibility and click listeners in that order, and each listener
 * starts another screen. Whether the history and change-user buttons are visible is decided once
 * in onCreate, from the session user and preferences.hasUser(), so it is not refreshed if those
 * change while the screen stays open.
 */
package wash.rocket.xor.rocketwash.ui.main.menu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import javax.inject.Inject
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.rocketwash.business.repositories.session.SessionRepository
import wash.rocket.xor.rocketwash.di.ComponentProvider
import wash.rocket.xor.rocketwash.ui.BaseActivity
import wash.rocket.xor.rocketwash.ui.login.WelcomeActivity
import wash.rocket.xor.rocketwash.ui.main.MainActivity
import wash.rocket.xor.rocketwash.ui.main.history.HistoryActivity
import wash.rocket.xor.rocketwash.ui.main.language.LanguageActivity
import wash.rocket.xor.rocketwash.ui.main.menu.information.InformationActivity
import wash.rocket.xor.rocketwash.ui.main.profile.SettingsActivity
import wash.rocket.xor.rocketwash.util.Constants

class MenuActivity : BaseActivity() {

    /**
     * Calls super first, then injects this activity, which fills sessionRepository. This must
     * happen before initViews runs, or reading the lateinit field throws
     * UninitializedPropertyAccessException.
     */
    override fun initInjections() {
        super.initInjections()
        ComponentProvider.Main.getMainComponent().inject(this)
    }

    @Inject
    lateinit var sessionRepository: SessionRepository

    companion object {
        fun getIntent(context: Context) = Intent(context, MenuActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)
        initToolbar()
        initViews()
        initListeners()
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }


    /**
     * When getUser() returns null, isTemporary evaluates to null, and null != true, so history
     * stays visible; only a user whose isTemporary is true hides the button.
     */
    private fun initViews() {
        // Order history is hidden only for temporary users
        findViewById<AppCompatButton>(R.id.buttonOrderHistory).visibility =
            if (sessionRepository.getUser()?.isTemporary != true) View.VISIBLE else View.GONE
        findViewById<AppCompatButton>(R.id.buttonChangeUser).visibility =
            if (preferences.hasUser()) View.VISIBLE else View.GONE
    }

    private fun initListeners() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        findViewById<AppCompatButton>(R.id.buttonOrderHistory).setOnClickListener {
            startActivity(HistoryActivity.getIntent(this))
        }

        findViewById<AppCompatButton>(R.id.buttonChangeUser).setOnClickListener {
            // The user moves on only when logout() returns true; on false the tap does nothing.
            // After a logout, a non-null Constants.getPreSelectedBrandId() opens MainActivity, and
            // null opens WelcomeActivity.
            if (sessionRepository.logout())
                if (Constants.getPreSelectedBrandId() != null)
                    startActivity(MainActivity.getIntent(this))
                else
                    startActivity(WelcomeActivity.getIntent(this))
        }

        findViewById<AppCompatButton>(R.id.buttonLicenseInformation).setOnClickListener {
            startActivity(InformationActivity.getIntent(this, InformationActivity.TypeInformation.LICENSE))
        }

        findViewById<AppCompatButton>(R.id.buttonPolicyInformation).setOnClickListener {
            startActivity(InformationActivity.getIntent(this, InformationActivity.TypeInformation.POLICY))
        }


        findViewById<AppCompatButton>(R.id.buttonSetting).setOnClickListener {
            // Without a user in preferences, no screen starts and a warning toast with
            // unauthorized_error is shown instead.
            if (preferences.hasUser()) {
                startActivity(SettingsActivity.getIntent(this))
            } else {
                showToastWarn(R.string.unauthorized_error)
            }
        }

        findViewById<AppCompatButton>(R.id.buttonLanguage).setOnClickListener {
            startActivity(LanguageActivity.getIntent(this))
        }


    }


}
