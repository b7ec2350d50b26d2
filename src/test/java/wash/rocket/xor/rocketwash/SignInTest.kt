/*
 * Drives the sign-in screens under Robolectric against the server that the StandIn rule starts.
 * Entry builds WelcomeActivity, taps Sign in, opens the started SignInActivity and types a
 * national number. requestPin then taps the SMS button and opens the finish screen. The tests
 * follow one branch each: a correct pin passed back as RESULT_OK, activity by activity, up to
 * MainActivity; a malformed number refused before any request; a pin the server still holds after
 * a restart; and the Telegram button working, failing and being skipped. Results are handed back
 * by hand with receiveResult, using the intents each activity started.
 */
package wash.rocket.xor.rocketwash

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import me.rocketsoft.draveren.individual.base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import wash.rocket.xor.rocketwash.SignInFlow.Entry
import wash.rocket.xor.rocketwash.SignInFlow.KNOWN
import wash.rocket.xor.rocketwash.SignInFlow.NEW
import wash.rocket.xor.rocketwash.SignInFlow.click
import wash.rocket.xor.rocketwash.SignInFlow.nextStarted
import wash.rocket.xor.rocketwash.SignInFlow.open
import wash.rocket.xor.rocketwash.SignInFlow.string
import wash.rocket.xor.rocketwash.SignInFlow.type
import wash.rocket.xor.rocketwash.di.ComponentProvider
import wash.rocket.xor.rocketwash.ui.Dialoglist
import wash.rocket.xor.rocketwash.ui.login.WelcomeActivity
import wash.rocket.xor.rocketwash.ui.login.sign_in.SignInActivity
import wash.rocket.xor.rocketwash.ui.login.sign_in.SignInFinishActivity
import wash.rocket.xor.rocketwash.ui.main.MainActivity
import wash.rocket.xor.rocketwash.util.Constants

/** Steps of the sign-in screens, kept in an object so they stay apart from other tests' helpers. */
object SignInFlow {
    /** The catalogue's user with a car, and a phone the server does not know yet (both Russian, typed after +7). */
    const val KNOWN = "9001234567"
    const val NEW = "9007654321"

    fun string(id: Int, vararg args: Any): String = app().getString(id, *args)

    /** The next activity started, once the app has started one. */
    fun nextStarted(): Intent {
        // Peeks first so waiting does not consume the intent; nextStartedActivity then removes it,
        // so each call hands out a different start.
        pumpUntil { shadowOf(app()).peekNextStartedActivity() != null }
        return shadowOf(app()).nextStartedActivity
    }

    /**
     * Fails on the class name before building, so a wrong screen is reported as a name mismatch;
     * setup() drives the activity up to resumed.
     */
    fun <T : Activity> open(intent: Intent, type: Class<T>): T {
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Sets the text directly, so text watchers fire but no key events are sent.
     */
    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Taps [field], waits for the list dialog it opens to load from the server and taps the row [name]. */
    fun FragmentActivity.pick(field: Int, name: String) {
        click(field)
        // The dialog is looked up again on every pass because it appears only after the looper
        // runs the fragment transaction; it counts as loaded once resumed with its progress bar
        // gone.
        var dialog: Dialoglist? = null
        pumpUntil {
            dialog = supportFragmentManager.fragments.filterIsInstance<Dialoglist>().firstOrNull()
            dialog?.isResumed == true && dialog?.progressBar?.visibility == View.GONE
        }
        val list = dialog!!
        // indexOfFirst gives -1 when no row has that title.
        val position = list.list.indexOfFirst { it.title == name }
        // The row is clicked only once the RecyclerView has laid out a holder for that position,
        // through its itemView as a tap would.
        pumpUntil { list.recyclerView.findViewHolderForAdapterPosition(position) != null }
        list.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Waiting for removal keeps a following pick from finding this same dialog with
        // firstOrNull.
        pumpUntil { !list.isAdded }
    }

    /** The way in: WelcomeActivity's Sign in opens SignInActivity (for result), where [national] is typed. */
    class Entry(national: String) {
        /**
         * Initialisers run top to bottom, so constructing an Entry already performs the taps;
         * signInIntent is kept so a test can give WelcomeActivity its result.
         */
        val welcome: WelcomeActivity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        /**
         * Taken straight after the click without pumping, so the start has to happen during
         * performClick.
         */
        val signInIntent: Intent = welcome.run { click(R.id.nextButton); shadowOf(this).nextStartedActivity }
        val signIn = open(signInIntent, SignInActivity::class.java).apply { type(R.id.numberPhoneEditText, national) }
        /**
         * For KNOWN this gives +79001234567.
         */
        val phone = "+7$national"

        /** SMS: asks for a pin and opens the finish screen once the resend timer runs. */
        fun requestPin(): Pair<Intent, SignInFinishActivity> {
            signIn.click(R.id.nextButtonSMS)
            // Taken before the timer wait, so this is the activity started by the SMS tap.
            val intent = nextStarted()
            // The finish screen is built only after the interactor reports the resend timer
            // running for this RU number, so it opens with the timer already on.
            pumpUntil { signIn.loginInteractor.isTimerOfPinCodeRunning("RU", phone) }
            return intent to open(intent, SignInFinishActivity::class.java)
        }
    }
}

/**
 * The StandIn rule gives each test a fresh server and drops the cached subcomponents first.
 */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @get:Rule
    val standIn = StandIn()

    @Test
    fun smsPinSignsInAndWelcomeOpensMain() {
        val entry = Entry(KNOWN)
        val (finishIntent, finish) = entry.requestPin()
        assertEquals(string(R.string.sign_in_message_pin_code_sent), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, finish.findViewById<View>(R.id.getPinCodeButton).visibility)
        assertEquals(View.VISIBLE, finish.findViewById<View>(R.id.timeToPinCodeTextView).visibility)

        // The server's pending pin for this phone is typed into the finish screen's number field,
        // where the pin goes.
        finish.type(R.id.numberPhoneEditText, standIn.server.pendingPin(entry.phone)!!)
        finish.click(R.id.activateButton)
        // Activation ends asynchronously, so the test waits for the finish screen to close itself.
        pumpUntil { finish.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(finish).resultCode)
        // Hands the finish screen's OK back to SignInActivity as its onActivityResult; that screen
        // must then finish with OK too, and WelcomeActivity, given the same, must start
        // MainActivity.
        shadowOf(entry.signIn).receiveResult(finishIntent, Activity.RESULT_OK, null)
        assertTrue(entry.signIn.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(entry.signIn).resultCode)
        shadowOf(entry.welcome).receiveResult(entry.signInIntent, Activity.RESULT_OK, null)
        assertEquals(MainActivity::class.java.name, shadowOf(app()).nextStartedActivity.component?.className)

        val preferences = ComponentProvider.getAppComponent().preferences
        assertEquals(entry.phone, preferences.lastUsedPhone)
        assertEquals("Toyota", preferences.user.vehicle?.brand?.name)
        synchronized(standIn.server.state) {
            val session = standIn.server.state.sessions.getValue(preferences.sessionID)
            // The session keeps the number without the plus that entry.phone has.
            assertEquals("79001234567", session.phone)
            // Exactly one player id is registered: the one Constants holds.
            assertEquals(listOf(Constants.getOnesignalPlayerId()), session.playerIds)
        }
    }

    @Test
    fun invalidPhoneShowsFormatErrorAndSendsNothing() {
        val entry = Entry("12345")
        for (button in listOf(R.id.nextButtonSMS, R.id.nextButtonTelegram)) {
            entry.signIn.click(button)
            // Runs the work already posted to the main looper without moving the clock on.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(string(R.string.error_format_phone_number),
                entry.signIn.findViewById<EditText>(R.id.numberPhoneEditText).error?.toString())
            assertNull(ShadowDialog.getLatestDialog())  // every request shows the progress dialog first
            assertNull(shadowOf(app()).peekNextStartedActivity())
        }
        // Still 0, so neither button recorded a Telegram response time.
        assertEquals(0L, ComponentProvider.getAppComponent().preferences.telegramResponseTime)
    }

    @Test
    fun pinStillPendingGoesToFinishScreenWhereWrongPinShowsError() {
        // This leaves a pin pending on the server for the new number.
        Entry(NEW).requestPin()
        val pin = standIn.server.pendingPin("+7$NEW")!!
        resetSubcomponents()  // the app started anew: a new login component without the resend timer

        // A second Entry builds a fresh WelcomeActivity and sign-in screen for the same number.
        val (_, finish) = Entry(NEW).requestPin()  // code 201 from the server
        // The server must not have issued a new pin.
        assertEquals(pin, standIn.server.pendingPin("+7$NEW"))
        assertEquals(View.GONE, finish.findViewById<View>(R.id.getPinCodeButton).visibility)

        // Picks a pin that cannot match: 1111 when the real one is 0000, otherwise 0000.
        finish.type(R.id.numberPhoneEditText, if (pin == "0000") "1111" else "0000")
        finish.click(R.id.activateButton)
        // The wrong pin is reported only by the error toast; the finish screen stays open.
        pumpUntil { ShadowToast.getTextOfLatestToast() == string(R.string.sign_in_finish_error_pin_code) }
        assertFalse(finish.isFinishing)
    }

    @Test
    fun telegramOpensBotUrlAndFinishScreen() {
        val entry = Entry(NEW)
        entry.signIn.click(R.id.nextButtonTelegram)
        pumpUntil { shadowOf(app()).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }  // the last one started
        // The view intent is the last one started, so it comes off first; the finish screen's
        // intent is the next one.
        val view = shadowOf(app()).nextStartedActivity
        val finish = open(shadowOf(app()).nextStartedActivity, SignInFinishActivity::class.java)
        // Only the start of the opened address is checked; the parameter after it is not.
        assertTrue(view.dataString!!.startsWith("https://t.me/draveren_wash_bot?start="))
        // The info label is the format string filled with the full +7 number.
        assertEquals(string(R.string.sign_in_finish_label_telegram_info, entry.phone),
            finish.findViewById<TextView>(R.id.infoTextView).text.toString())
    }

    @Test
    fun telegramFailureIsShownAndStaysOnTheScreen() {
        val entry = Entry(NEW)
        // Stopped before the tap, so the request fails at connection.
        standIn.server.stop()
        entry.signIn.click(R.id.nextButtonTelegram)
        pumpUntil { ShadowToast.shownToastCount() == 1 }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("18443"))  // the failed connection's text
        // The progress dialog was shown and then dismissed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(app()).peekNextStartedActivity())
    }

    @Test
    fun telegramWithinFiveMinutesSkipsTheCall() {
        // 240000 ms is four minutes ago, inside the window the test name gives, so no request
        // should be made.
        ComponentProvider.getAppComponent().preferences.setTelegramResponseTime(System.currentTimeMillis() - 240_000)
        val entry = Entry(NEW)
        entry.signIn.click(R.id.nextButtonTelegram)
        // No pumping: the finish screen must be started during the click itself.
        val finish = open(shadowOf(app()).nextStartedActivity, SignInFinishActivity::class.java)
        assertEquals(string(R.string.sign_in_finish_label_telegram_info, entry.phone),
            finish.findViewById<TextView>(R.id.infoTextView).text.toString())
        // After the looper runs there is still no progress dialog and no other start, so neither a
        // request nor a view intent followed.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(shadowOf(app()).peekNextStartedActivity())
    }
}
