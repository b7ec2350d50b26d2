/*
 * Robolectric tests of AlertDialogFragment and the date and time picker extensions. showAlert adds
 * a ResultTarget to the host and shows the dialog built for it. It returns the target with the
 * shown AlertDialog, so a test can check labels and press a button. The target records each
 * request code and result code it receives. The picker tests call the extensions on dates built by
 * at and inspect the latest dialog. They then change the dialog's value and press OK to check what
 * reaches the callback.
 */
package wash.rocket.xor.rocketwash

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.util.Calendar
import me.rocketsoft.draveren.individual.base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import wash.rocket.xor.draveren.ui.AlertDialogFragment
import wash.rocket.xor.rocketwash.ui.login.WelcomeActivity
import wash.rocket.xor.rocketwash.util.pickBirthdayDatePopup
import wash.rocket.xor.rocketwash.util.pickDatePopup
import wash.rocket.xor.rocketwash.util.pickTimePopup

/** A target fragment that keeps the results it gets. */
class ResultTarget : Fragment() {
    /**
     * Holds one pair of request code and result code per call, in arrival order.
     */
    val results = mutableListOf<Pair<Int, Int>>()

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        results += requestCode to resultCode
    }
}

@RunWith(RobolectricTestRunner::class)
class DialogsAndPickersTest {

    @get:Rule
    val standIn = StandIn()

    private fun at(year: Int, month: Int, day: Int, hour: Int = 0, minute: Int = 0) =
        Calendar.getInstance().apply { clear(); set(year, month, day, hour, minute) }.time

    /** Shows the dialog [make] builds for a new target in [host]. */
    private fun showAlert(host: FragmentActivity, make: (Fragment) -> AlertDialogFragment): Pair<ResultTarget, AlertDialog> {
        val target = ResultTarget()
        // commitNow attaches the target at once, before the dialog is shown with it as its target.
        host.supportFragmentManager.beginTransaction().add(target, "target").commitNow()
        make(target).show(host.supportFragmentManager, "alert")
        // The dialog fragment shows its dialog later, so the test waits until one is showing.
        pumpUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return target to ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * Idling the main looper makes sure whatever the click posts has run before the assertions.
     */
    private fun press(button: View) = button.performClick().also { shadowOf(Looper.getMainLooper()).idle() }

    private inline fun <reified T> latest(): T = ShadowDialog.getLatestDialog() as T

    private fun DatePickerDialog.shown() = with(datePicker) { listOf(year, month, dayOfMonth) }

    @Test
    fun confirmationFromStartWithDefaultLabelsReportsOkToItsTarget() {
        val host = startApp() as FragmentActivity
        val (target, dialog) = showAlert(host) { AlertDialogFragment.newInstance(R.string.menu_change_user, "Sure?", 7, it) }
        // alertTitle is looked up by name in the app's package, since that is the id the AppCompat
        // dialog layout gives its title.
        val title = dialog.findViewById<TextView>(host.resources.getIdentifier("alertTitle", "id", host.packageName))!!
        assertEquals(host.getString(R.string.menu_change_user), title.text.toString())
        assertEquals("Sure?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(host.getString(R.string.yeas), dialog.getButton(BUTTON_POSITIVE).text)
        assertEquals(host.getString(R.string.cancel), dialog.getButton(BUTTON_NEGATIVE).text)
        press(dialog.getButton(BUTTON_POSITIVE))
        // 7 is the request code given to newInstance, and pressing the positive button returns it
        // with RESULT_OK.
        assertEquals(listOf(7 to Activity.RESULT_OK), target.results)
    }

    @Test
    fun givenLabelsAreShownAndCancelReportsCanceled() {
        val (target, dialog) = showAlert(build<WelcomeActivity>()) {
            AlertDialogFragment.newInstance(R.string.menu_change_user, "?", "Leave", "Stay", 9, it)
        }
        assertEquals("Leave", dialog.getButton(BUTTON_POSITIVE).text)
        assertEquals("Stay", dialog.getButton(BUTTON_NEGATIVE).text)
        press(dialog.getButton(BUTTON_NEGATIVE))
        assertEquals(listOf(9 to Activity.RESULT_CANCELED), target.results)
    }

    @Test
    fun datePickerFromStartIsBoundedAndHandsTheDayToItsCallback() {
        var picked: List<Int>? = null
        at(2026, 11, 18).pickDatePopup(startApp(), R.style.DatePickerTheme, at(2026, 11, 10), at(2027, 0, 31)) { y, m, d ->
            picked = listOf(y, m, d)
        }
        val dialog = latest<DatePickerDialog>()
        // minDate and maxDate are the millisecond times of the given dates, so they must equal
        // at(...).time exactly.
        assertEquals(at(2026, 11, 10).time, dialog.datePicker.minDate)
        assertEquals(at(2027, 0, 31).time, dialog.datePicker.maxDate)
        // The picker starts at the receiver date, not at minDate.
        assertEquals(listOf(2026, 11, 18), dialog.shown())
        dialog.updateDate(2027, 0, 5)
        press(dialog.getButton(BUTTON_POSITIVE))
        assertEquals(listOf(2027, 0, 5), picked)
    }

    @Test
    fun birthdayPickerStartsAtItsDayUnboundedAndHandsTheDayOn() {
        var picked: List<Int>? = null
        at(1990, 4, 20).pickBirthdayDatePopup(build<WelcomeActivity>()) { y, m, d -> picked = listOf(y, m, d) }
        val dialog = latest<DatePickerDialog>()
        assertEquals(listOf(1990, 4, 20), dialog.shown())
        // Without limits the picker keeps its wide default range, which is checked here only
        // loosely: it must reach before 1950 and after 2100.
        assertTrue(dialog.datePicker.minDate < at(1950, 0, 1).time && dialog.datePicker.maxDate > at(2100, 0, 1).time)
        dialog.updateDate(1985, 1, 3)
        press(dialog.getButton(BUTTON_POSITIVE))
        assertEquals(listOf(1985, 1, 3), picked)
    }

    @Test
    fun timePickerIs24HourStartsAtItsTimeAndHandsTheTimeOn() {
        var picked: Pair<Int, Int>? = null
        at(2026, 11, 18, 21, 45).pickTimePopup(build<WelcomeActivity>()) { h, m -> picked = h to m }
        val dialog = latest<TimePickerDialog>()
        assertTrue(shadowOf(dialog).is24HourView)
        // The picker starts at the receiver's 21:45, read in 24-hour form.
        assertEquals(21 to 45, shadowOf(dialog).hourOfDay to shadowOf(dialog).minute)
        dialog.updateTime(23, 5)
        press(dialog.getButton(BUTTON_POSITIVE))
        assertEquals(23 to 5, picked)
    }
}
