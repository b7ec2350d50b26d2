/*
 * Exercises MenuActivity and the screens it leads to: change user, settings, history, licence,
 * policy and language. Screens are either built directly or reached from startApp, and each
 * started intent is checked with opens or followed with follow. Which menu buttons show depends on
 * the user held in preferences. A brand preselected through Constants changes where change-user
 * goes, so that test restores the earlier Constants in a finally block, because they are global.
 */
package wash.rocket.xor.rocketwash

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import me.rocketsoft.draveren.individual.base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import wash.rocket.xor.rocketwash.model.User
import wash.rocket.xor.rocketwash.ui.login.WelcomeActivity
import wash.rocket.xor.rocketwash.ui.main.MainActivity
import wash.rocket.xor.rocketwash.ui.main.history.HistoryActivity
import wash.rocket.xor.rocketwash.ui.main.language.LanguageActivity
import wash.rocket.xor.rocketwash.ui.main.menu.MenuActivity
import wash.rocket.xor.rocketwash.ui.main.menu.information.InformationActivity
import wash.rocket.xor.rocketwash.ui.main.menu.information.InformationActivity.TypeInformation
import wash.rocket.xor.rocketwash.ui.main.profile.SettingsActivity
import wash.rocket.xor.rocketwash.ui.splash.SplashActivity
import wash.rocket.xor.rocketwash.util.Constants
import wash.rocket.xor.rocketwash.util.LocaleUtil

@RunWith(RobolectricTestRunner::class)
class MenuTest {

    @get:Rule
    val standIn = StandIn()

    /**
     * The cast fails if the menu item starts any screen other than MenuActivity.
     */
    private fun MainActivity.openMenu() = shadowOf(this).clickMenuItem(R.id.actionMenu).let { follow() as MenuActivity }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read false.
     */
    private fun MenuActivity.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun changeUserFromStartLogsOutAndOpensWelcome() {
        standIn.signIn("+79001234567")
        val menu = (startApp() as MainActivity).openMenu()
        assertTrue(menu.shows(R.id.buttonOrderHistory))
        menu.click(R.id.buttonChangeUser)

        // CLEAR_TASK on the welcome intent drops the main screen from the back stack.
        assertTrue(opens(WelcomeActivity::class.java).flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // Changing user removes both the stored user and the session id.
        assertFalse(preferences.hasUser())
        assertNull(preferences.sessionID)
    }

    @Test
    fun historyHiddenOnlyForTheTemporaryUserChangeUserOnlyWithAStoredUser() {
        // With no stored user, history shows and change-user hides.
        build<MenuActivity>().apply {
            assertTrue(shows(R.id.buttonOrderHistory))
            assertFalse(shows(R.id.buttonChangeUser))
        }
        // A User with only default values gives the opposite: history hides and change-user shows.
        preferences.user = User()
        build<MenuActivity>().apply {
            assertFalse(shows(R.id.buttonOrderHistory))
            assertTrue(shows(R.id.buttonChangeUser))
        }
    }

    /**
     * Constants.init takes all six values at once, so the current ones are read back and passed
     * unchanged apart from the brand; passing the earlier value, null included, restores it.
     */
    private fun preselectBrand(brandId: Int?) = Constants.init(Constants.getOrganizationId(), Constants.getOnesignalAppId(), brandId,
        Constants.getApiToken(), Constants.getApiSecret(), Constants.getApiIVParam())

    @Test
    fun changeUserWithAPreselectedBrandOpensMain() {
        val before = Constants.getPreSelectedBrandId()
        preselectBrand(1)
        try {
            preferences.user = User()
            build<MenuActivity>().click(R.id.buttonChangeUser)
            // With a brand preselected, change-user opens MainActivity instead of the welcome
            // screen, and the stored user is still cleared.
            opens(MainActivity::class.java)
            assertFalse(preferences.hasUser())
        } finally {
            preselectBrand(before)
        }
    }

    @Test
    fun settingsOnlyWithAStoredUserElseTheWarning() {
        build<MenuActivity>().click(R.id.buttonSetting)
        assertEquals(app().getString(R.string.unauthorized_error), ShadowToast.getTextOfLatestToast())
        // peekNextStartedActivity only peeks, so null here means the button started nothing after
        // the warning.
        assertNull(shadowOf(app()).peekNextStartedActivity())

        // A user with an id counts as stored, and the same button now opens settings.
        preferences.user = User(id = 5)
        build<MenuActivity>().click(R.id.buttonSetting)
        opens(SettingsActivity::class.java)
    }

    @Test
    fun historyLicencePolicyAndLanguageOpenTheirScreens() {
        val menu = build<MenuActivity>()
        listOf(Triple(R.id.buttonOrderHistory, HistoryActivity::class.java, null),
            Triple(R.id.buttonLicenseInformation, InformationActivity::class.java, TypeInformation.LICENSE),
            Triple(R.id.buttonPolicyInformation, InformationActivity::class.java, TypeInformation.POLICY),
            Triple(R.id.buttonLanguage, LanguageActivity::class.java, null)
        ).forEach { (button, screen, type) ->
            menu.click(button)
            // For history and language the type extra is absent, so getSerializableExtra gives
            // null, matching the null in those triples.
            assertEquals(type, opens(screen).getSerializableExtra(InformationActivity.KEY_EXTRA_TYPE_INFORMATION))
        }
    }

    private fun Activity.toolbarTitle() = findViewById<Toolbar>(R.id.toolbar).title.toString()

    private fun Activity.text() = findViewById<TextView>(R.id.informationTextView).text.toString()

    @Test
    fun licenceFromStartShowsTheLicenceWithItsTitle() {
        val welcome = startApp()
        // The licence screen is reached from the welcome terms text, through its link labelled
        // with the licence string.
        welcome.findViewById<TextView>(R.id.textViewLoginTerms).pressNextLink(welcome.getString(R.string.login_label_license))
        val information = follow()
        assertEquals(app().getString(R.string.information_license_title), information.toolbarTitle())
        assertTrue(information.text().contains("grants you a personal, non-exclusive"))
    }

    @Test
    fun policyShowsThePrivacyTextWithItsTitle() {
        val information = open(InformationActivity.getIntent(app(), TypeInformation.POLICY))
        assertEquals(app().getString(R.string.information_policy_title), information.toolbarTitle())
        assertTrue(information.text().contains("explains which data the application uses"))
    }

    private fun Activity.languages() = findViewById<RecyclerView>(R.id.changeLanguageRV)

    @Test
    fun languageFromStartChecksTheCurrentOneStoresAnotherAndRelaunchesTheAppInIt() {
        preferences.user = User()
        (startApp() as MainActivity).openMenu().click(R.id.buttonLanguage)
        val language = follow() as LanguageActivity
        // Four languages are listed and only the first, the current one, is checked.
        val checked = (0 until 4).map { row(language.languages(), it).findViewById<RadioButton>(R.id.changeLanguageRV_RadioButton).isChecked }
        assertEquals(listOf(true, false, false, false), checked)

        // Picking row 1 stores EN, finishes the language screen and relaunches through
        // SplashActivity, which then runs in EN.
        clickRow(language.languages(), 1)
        assertEquals(LocaleUtil.EN, LocaleUtil.getCurrentLanguageCode(app()))
        assertTrue(language.isFinishing)
        assertEquals(LocaleUtil.EN, open(opens(SplashActivity::class.java)).locale())
    }

    @Test
    fun theCurrentLanguageChangesNothing() {
        val language = build<LanguageActivity>()
        clickRow(language.languages(), 0)
        // Tapping the current language starts nothing, keeps the screen open and keeps RU stored.
        assertNull(shadowOf(app()).peekNextStartedActivity())
        assertFalse(language.isFinishing)
        assertEquals(LocaleUtil.RU, LocaleUtil.getCurrentLanguageCode(app()))
    }
}
