/*
 * Drives WelcomeActivity and TryDemoActivity under Robolectric with the StandIn server running,
 * using the Screens helpers. startApp follows the launcher to the welcome screen, opens checks the
 * class of the next started intent and consumes it, and choose picks a brand or model from a list
 * dialog loaded from the server. The tests cover where the buttons and the links in the terms text
 * lead, the language popup, and the demo form's done-button rules and the user it stores.
 */
package wash.rocket.xor.rocketwash

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import wash.rocket.xor.rocketwash.model.User
import wash.rocket.xor.rocketwash.model.Vehicle
import wash.rocket.xor.rocketwash.ui.login.WelcomeActivity
import wash.rocket.xor.rocketwash.ui.login.sign_in.SignInActivity
import wash.rocket.xor.rocketwash.ui.login.try_demo.TryDemoActivity
import wash.rocket.xor.rocketwash.ui.main.MainActivity
import wash.rocket.xor.rocketwash.ui.main.menu.information.InformationActivity
import wash.rocket.xor.rocketwash.ui.main.menu.information.InformationActivity.TypeInformation
import wash.rocket.xor.rocketwash.util.LocaleUtil

@RunWith(RobolectricTestRunner::class)
class WelcomeTest {

    @get:Rule
    val standIn = StandIn()

    @Test
    fun welcomeFromStartOpensTryDemoAndSignInWhoseSuccessOpensMain() {
        val welcome = startApp() as WelcomeActivity
        welcome.click(R.id.tryDemoButton)
        // Each opens consumes one started intent, so the checks must follow the order of the taps.
        opens(TryDemoActivity::class.java)
        welcome.click(R.id.nextButton)
        val signIn = opens(SignInActivity::class.java)
        // The sign-in screen is only built; its OK result is handed straight to WelcomeActivity.
        open(signIn)
        shadowOf(welcome).receiveResult(signIn, Activity.RESULT_OK, null)
        opens(MainActivity::class.java)
    }

    @Test
    fun licenceAndPrivacyWordsOpenInformation() {
        val welcome = build<WelcomeActivity>()
        // mapOf keeps insertion order, and each press moves on from the previous link, so the
        // licence word has to come before the privacy word in the text.
        mapOf(R.string.login_label_license to TypeInformation.LICENSE, R.string.login_label_privacy to TypeInformation.POLICY)
            .forEach { (word, type) ->
                welcome.findViewById<TextView>(R.id.textViewLoginTerms).pressNextLink(welcome.getString(word))
                val information = opens(InformationActivity::class.java)
                assertEquals(type, information.getSerializableExtra(InformationActivity.KEY_EXTRA_TYPE_INFORMATION))
            }
    }

    @Test
    fun languagePopupStoresAnotherCodeAndRelaunchesWelcomeInItTheCurrentOneChangesNothing() {
        val welcome = build<WelcomeActivity>()
        // The welcome screen starts in Russian.
        assertEquals(LocaleUtil.RU, welcome.locale())
        // Item 0 is the current language: nothing is started and the screen stays.
        chooseLanguage(welcome, 0)
        assertNull(shadowOf(app()).peekNextStartedActivity())
        assertFalse(welcome.isFinishing)

        // Item 1 stores English, finishes the screen and starts WelcomeActivity again.
        chooseLanguage(welcome, 1)
        assertEquals(LocaleUtil.EN, LocaleUtil.getCurrentLanguageCode(app()))
        assertTrue(welcome.isFinishing)
        // The relaunched screen, built from the started intent, shows English.
        assertEquals(LocaleUtil.EN, open(opens(WelcomeActivity::class.java)).locale())
    }

    /** Opens the language popup (a window of its own) and picks the item at [position]. */
    private fun chooseLanguage(welcome: Activity, position: Int) {
        welcome.click(R.id.changeLanguageButton)
        shadowOf(Looper.getMainLooper()).idle()
        // The popup is the last view added to the window manager; its ListView is searched for
        // inside it.
        val list = findList(Shadow.extract<ShadowWindowManagerImpl>(welcome.windowManager).views.last())!!
        // A null view is enough for performItemClick to call the list's item listener as a tap
        // would.
        list.performItemClick(null, position, list.adapter.getItemId(position))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Depth-first search that returns the first ListView found, or null when there is none.
     */
    private fun findList(view: View): ListView? = view as? ListView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findList(group.getChildAt(it)) } }

    @Test
    fun tryDemoFromStartStoresTheDemoUserWithItsCarAndOpensMain() {
        startApp().click(R.id.tryDemoButton)
        // The demo screen is built from the intent the tap started.
        val demo = follow() as TryDemoActivity
        demo.click(R.id.useDataCheckBox)
        demo.click(R.id.usagePolicyCheckBox)
        demo.choose(R.id.brandEditText, "Kia")
        demo.choose(R.id.modelEditText, "Rio")
        demo.click(R.id.doneButton)

        opens(MainActivity::class.java)
        // The brand and model ids must equal those the server's catalogue returns for the two
        // titles.
        val car = Vehicle(Vehicle.Brand(4, "Kia"), Vehicle.Model(401, "Rio"), null)
        // The stored user must equal one holding only this car, both in the list and as the
        // current vehicle.
        assertEquals(User(vehicleList = arrayListOf(car), vehicle = car), preferences.user)
    }

    @Test
    fun doneEnabledOnlyWithBothBoxesABrandAndItsModel() {
        val demo = build<TryDemoActivity>()
        val done = demo.findViewById<View>(R.id.doneButton)
        // Tapping the model before any brand only shows a toast.
        demo.click(R.id.modelEditText)
        assertEquals(demo.getString(R.string.need_first_select_car_brand), ShadowToast.getTextOfLatestToast())

        demo.choose(R.id.brandEditText, "Lada")
        demo.choose(R.id.modelEditText, "Niva")
        // Brand and model alone do not enable Done; both boxes must be ticked as well.
        assertFalse(done.isEnabled)
        demo.click(R.id.useDataCheckBox)
        assertFalse(done.isEnabled)
        demo.click(R.id.usagePolicyCheckBox)
        assertTrue(done.isEnabled)

        // Choosing another brand clears the model, which disables Done again.
        demo.choose(R.id.brandEditText, "BMW")
        assertEquals("", demo.findViewById<EditText>(R.id.modelEditText).text.toString())
        assertFalse(done.isEnabled)
    }
}
