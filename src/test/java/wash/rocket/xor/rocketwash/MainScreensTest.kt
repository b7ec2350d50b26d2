/*
 * Drives the main screen, the wash list, the booking pager, the history screens and the order
 * review through Robolectric against the server held by the StandIn rule. Tests start
 * MainActivity, either signed in with a phone or without a session, and always with fine location
 * granted. They wait with pumpUntil for lists and pages to fill, then click rows and buttons. Each
 * result is checked against both the views and the server's catalogue, reservations and sessions.
 * Reads of that server state lock on it, the same lock the last test holds while a history screen
 * is destroyed. A @Before/@After pair collects uncaught main-thread exceptions and rethrows the
 * first, so a crash fails a test even when its assertions pass.
 */
package wash.rocket.xor.rocketwash

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import me.draveren.client.data.dto.OrderCompleted
import me.rocketsoft.draveren.individual.base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import wash.rocket.xor.rocketwash.ui.main.MainActivity
import wash.rocket.xor.rocketwash.ui.main.history.HistoryActivity
import wash.rocket.xor.rocketwash.ui.main.history.details.OrderDetailActivity
import wash.rocket.xor.rocketwash.ui.main.menu.MenuActivity
import wash.rocket.xor.rocketwash.ui.main.washes.details.times.TimesFragment
import wash.rocket.xor.rocketwash.util.TimeUtils

/** Jobs 7-11: main screen, nearest washes, booking, history, order review. A tall screen lays out every row. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class MainScreensTest {

    /**
     * JUnit applies this rule around each test; its server's state holds the reservations and
     * sessions the assertions read, and its catalogue holds the washes, hours and service groups
     * the views are compared with.
     */
    @get:Rule
    val standIn = StandIn()

    /**
     * Throws if no child has [id], since findViewById's result is used without a null check.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Kotlin's infix and binds tighter than !=, so this masks DISPLAY_HOME_AS_UP out of the
     * display options and is true only when the up arrow is on.
     */
    private fun AppCompatActivity.upShown() = supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0
    /**
     * Maps each adapter position, 0 until itemCount, to the [id] text of row(this, position),
     * keeping adapter order rather than the order of laid-out children.
     */
    private fun RecyclerView.texts(id: Int) = (0 until adapter!!.itemCount).map { row(this, it).text(id) }
    /**
     * Gives null while the id is not yet in the current layout, which is why callers use ?. before
     * a fragment has appeared.
     */
    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)
    /**
     * False both when the view is missing and when it or any ancestor is not visible, because
     * isShown checks the parent chain and null is not equal to true.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id)?.isShown == true
    private fun Activity.text(id: Int) = window.decorView.text(id)
    /**
     * Collects exceptions from the handler set in catchCrashes; JUnit makes a new instance per
     * test, so each test starts with an empty list.
     */
    private val crashes = ArrayList<Throwable>()
    /**
     * Copies the list while holding the state's lock, so a test compares a snapshot instead of
     * reading the list while another holder of that lock changes it.
     */
    private val reservations get() = synchronized(standIn.server.state) { standIn.server.state.reservations.toList() }

    /** An exception on the main thread ends the app on a device. */
    @Before
    fun catchCrashes() = Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }

    /**
     * Runs after each test: the handler is removed first so it does not outlive the test, then the
     * first collected exception fails it.
     */
    @After
    fun noCrashes() {
        Thread.currentThread().uncaughtExceptionHandler = null
        // Only the first exception is rethrown; any later ones are dropped, and an empty list lets
        // the test pass.
        crashes.firstOrNull()?.let { throw it }
    }

    /**
     * A null phone skips signIn, so the screen starts without a session. The location permission
     * is granted before open, so it already holds when MainActivity starts.
     */
    private fun startMain(phone: String? = "+79001234567"): MainActivity {
        phone?.let { standIn.signIn(it) }
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        return open(MainActivity.getIntent(app())) as MainActivity
    }

    /** Opens the wash [name] once the list has loaded, then waits for its services. */
    private fun MainActivity.book(name: String): RecyclerView {
        val washes = list(R.id.washesRecyclerView)
        // Three washes is the catalogue size these tests expect before any row is clicked.
        pumpUntil { washes.adapter!!.itemCount == 3 }
        clickRow(washes, washes.texts(R.id.washNameTextView).indexOf(name))
        // The services list is looked up again on every pass because it belongs to the wash screen
        // that appears only after the click. It has four rows while collapsed, and seven once the
        // first group shows its three services.
        pumpUntil { list(R.id.washServicesRecyclerView)?.adapter?.itemCount == 4 }
        return list(R.id.washServicesRecyclerView)
    }

    /**
     * Walks fragments depth first, keeping only added ones and adding each one's children, so
     * TimesFragment pages nested in another fragment are found too.
     */
    private fun FragmentManager.all(): List<Fragment> = fragments.filter { it.isAdded }.flatMap { listOf(it) + it.childFragmentManager.all() }
    /**
     * Uses the device zone, as LocalDate.now() does in the tests, so a page can be matched with
     * tomorrow or a chosen Sunday.
     */
    private fun TimesFragment.day() = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate()
    /**
     * requireView throws on a page without a view; pages() filters those out first.
     */
    private fun TimesFragment.times() = requireView().findViewById<RecyclerView>(R.id.recyclerTimes)
    /**
     * Compares the date text with TimeUtils' formatting of the day at pager [position]; after one
     * Next, position 1 is tomorrow.
     */
    private fun MainActivity.assertDayShown(position: Int) =
        assertEquals(TimeUtils.getFormattedDate(TimeUtils.getDayForPosition(position).time), text(R.id.textViewDate))
    /** The day pages the pager holds now. */
    private fun MainActivity.pages() = supportFragmentManager.all().filterIsInstance<TimesFragment>().filter { it.view != null }
    /** The page of [day] once its free times have loaded. */
    private fun MainActivity.loaded(day: LocalDate) = pages().singleOrNull { it.day() == day }
        ?.takeIf { it.requireView().findViewById<View>(R.id.progressBarTimes).visibility == View.GONE }

    /** Each live page's last free time lasts [minutes] up to Leninsky's closing (Moscow time). */
    private fun MainActivity.lastTimesLast(minutes: Long) = pages().size == 3 && pages().all { page ->
        val count = page.times().adapter!!.itemCount
        // Exactly three live pages must exist. Each must be loaded and non-empty before its last
        // row is read, and && stops at the first false, so row is never asked for position -1.
        loaded(page.day()) != null && count > 0 && run {
            // Example: a last slot at 21:30 with minutes = 30 ends at 22:00 local. That end, taken
            // to Moscow time, must equal the part after '-' in the wash's hours for its weekday.
            val end = page.day().atTime(LocalTime.parse(row(page.times(), count - 1).text(R.id.textViewTime)))
                .atZone(ZoneId.systemDefault()).plusMinutes(minutes).withZoneSameInstant(ZoneId.of("Europe/Moscow"))
            // Hours are keyed by the Moscow weekday name of the end, such as SATURDAY, so a slot
            // ending past midnight is compared with the next day's closing. getValue throws if
            // that key is missing. LocalTime.toString prints HH:mm when seconds are zero, so the
            // comparison is textual.
            end.toLocalTime().toString() == standIn.server.catalogue.washes[0].hours.getValue(end.dayOfWeek.name).substringAfter('-')
        }
    }

    /**
     * Checks that a location reorders the washes, that booking sends the checked services and the
     * picked time to the server, and that Back leads out step by step.
     */
    @Test
    fun washesNearestFirstAndABookingOnTheNextDay() {
        val main = startMain()
        val washes = main.list(R.id.washesRecyclerView)
        pumpUntil { washes.adapter!!.itemCount == 3 }
        assertEquals(main.getString(R.string.main_tab_washes), main.supportActionBar!!.title)
        // The activity's own context: Robolectric keeps a LocationManager's state per instance.
        val locations = main.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The location is pushed through the shadow of the activity's own manager, the one
        // obtained just above.
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 55.7661; longitude = 37.6035; time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        // The list first loads without a location, and the Tverskaya wash moves to the top only
        // after the simulated location is handled.
        pumpUntil { washes.texts(R.id.washNameTextView).first() == "Draveren Wash Tverskaya" }
        assertEquals(listOf("Draveren Wash Tverskaya", "Draveren Wash Leninsky", "Draveren Wash Profsoyuznaya"),
            washes.texts(R.id.washNameTextView))

        val services = main.book("Draveren Wash Tverskaya") // open day and night
        assertEquals("Draveren Wash Tverskaya", main.supportActionBar!!.title)
        assertTrue(main.upShown())
        clickRow(services, 0) // expands "Wash": Body wash (checked by default), Complex wash, Engine wash
        pumpUntil { services.adapter!!.itemCount == 7 }
        assertTrue(row(services, 1).findViewById<CheckBox>(R.id.check).isChecked)
        row(services, 2).findViewById<View>(R.id.layoutSelectServices).performClick() // + Complex wash: 90 minutes

        main.click(R.id.buttonNext)
        main.assertDayShown(1)
        val tomorrow = LocalDate.now().plusDays(1)
        pumpUntil { (main.loaded(tomorrow)?.times()?.adapter?.itemCount ?: 0) > 0 }
        val times = main.loaded(tomorrow)!!.times()
        val picked = row(times, 0).text(R.id.textViewTime)
        // Counting before the click and dropping that many rows afterwards means exactly one new
        // reservation must appear; single throws on none or on two.
        val before = reservations.size
        clickRow(times, 0)
        pumpUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        val reservation = reservations.drop(before).single()
        assertEquals(2, reservation.washId)
        // The picked row's HH:mm on tomorrow's date, in the device zone, must equal the stored
        // start instant converted back to that zone.
        assertEquals(tomorrow.atTime(LocalTime.parse(picked)), LocalDateTime.ofInstant(reservation.start, ZoneId.systemDefault()))
        // 90 is Body wash (30 minutes) plus Complex wash (60 minutes), the same figures the
        // duration test below checks page by page.
        assertEquals(90, reservation.minutes)
        assertEquals(listOf("Body wash", "Complex wash"), reservation.services.map { it.first.name })
        pumpUntil { row(times, 0).text(R.id.textViewTime) != picked } // the page reloads without it

        // The first Back only leaves the wash screen and brings back the washes tab and its title.
        main.onBackPressed()
        pumpUntil { washes.isShown }
        assertEquals(main.getString(R.string.main_tab_washes), main.supportActionBar!!.title)
        shadowOf(main).clickMenuItem(R.id.actionMenu)
        // The menu item starts MenuActivity instead of switching a fragment.
        assertEquals(MenuActivity::class.java.name, nextStarted().component!!.className)
        // From the washes tab, Back finishes the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    /**
     * Checks the service info dialog, then checks that each change to the checked services changes
     * the slot length on all three live day pages.
     */
    @Test
    fun onlyCheckedServicesMakeTheDurationOfEveryLiveDayPage() {
        val main = startMain()
        val services = main.book("Draveren Wash Leninsky")
        clickRow(services, 0)
        pumpUntil { services.adapter!!.itemCount == 7 }
        row(services, 1).findViewById<View>(R.id.buttonInfoServices).performClick()
        val info = ShadowDialog.getLatestDialog()
        // The dialog shows the description of the first service in the first catalogue group.
        assertEquals(standIn.server.catalogue.service_groups[0].services[0].description,
            info.findViewById<TextView>(R.id.textViewInfoServices).text.toString())
        info.dismiss()

        // Going past the fifth day and back leaves the pager holding pages on both sides of the
        // shown one, so a duration change must reach pages that are not on screen.
        repeat(5) { main.click(R.id.buttonNext) }
        main.click(R.id.buttonPrev) // the fifth day, pages 3 to 5 live
        main.assertDayShown(4)
        // Body wash alone lasts 30 minutes; adding Complex wash makes 90; removing Body wash
        // leaves Complex wash's 60.
        pumpUntil { main.lastTimesLast(30) }
        row(services, 2).findViewById<View>(R.id.layoutSelectServices).performClick() // + Complex wash
        pumpUntil { main.lastTimesLast(90) }
        row(services, 1).findViewById<View>(R.id.layoutSelectServices).performClick() // - Body wash
        pumpUntil { main.lastTimesLast(60) }

        // Home on the wash screen returns to the list and removes the up arrow.
        shadowOf(main).clickMenuItem(android.R.id.home)
        pumpUntil { main.shown(R.id.washesRecyclerView) }
        assertFalse(main.upShown())
    }

    @Test
    fun withoutASessionAClosedDayIsEmptyAndTheServerRefusesTheBooking() {
        // A null phone means no session, so the server refuses the booking below.
        val main = startMain(phone = null)
        main.book("Draveren Wash Profsoyuznaya") // closed on Sundays
        // Starting two days ahead and taking nextOrSame gives the first Sunday at least two days
        // out, so the Saturday before it is tomorrow or later and one Prev reaches it.
        val sunday = LocalDate.now().plusDays(2).with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY))
        // Tapping the date opens a DatePickerDialog; its months count from zero, hence monthValue
        // - 1.
        main.click(R.id.textViewDate)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(sunday.year, sunday.monthValue - 1, sunday.dayOfMonth) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A closed day's page finishes loading and shows the no-time view instead of rows.
        pumpUntil { main.loaded(sunday)?.view?.findViewById<View>(R.id.notime)?.isShown == true }

        main.click(R.id.buttonPrev) // Saturday
        pumpUntil { (main.loaded(sunday.minusDays(1))?.times()?.adapter?.itemCount ?: 0) > 0 }
        val before = reservations.size
        clickRow(main.loaded(sunday.minusDays(1))!!.times(), 0)
        pumpUntil { ShadowToast.showedToast(main.getString(R.string.error_unknown)) } // 401 carries no text
        // The refused request adds no reservation.
        assertEquals(before, reservations.size)
    }

    /**
     * Checks that the history tab lists three orders and that a review sent from the order screen
     * reaches the server and updates the same row.
     */
    @Test
    fun historyTabOpensAnOrderWhoseReviewComesBackInPlace() {
        val main = startMain()
        main.click(R.id.tabHistoryButton)
        pumpUntil { main.list(R.id.servicesRecyclerView)?.adapter?.itemCount == 3 }
        val history = main.list(R.id.servicesRecyclerView)
        assertEquals(main.getString(R.string.main_tab_history), main.supportActionBar!!.title)
        assertFalse(main.shown(R.id.washesRecyclerView))
        // Takes the first order whose rating bar is not visible, treated here as one not yet
        // reviewed.
        val unanswered = (0 until 3).first { row(history, it).findViewById<RatingBar>(R.id.historyRatingBar).visibility != View.VISIBLE }

        clickRow(history, unanswered)
        val request = nextStarted()
        // The started intent is opened by hand and its result is later delivered with
        // receiveResult, because Robolectric does not pass results between activities by itself.
        val detail = open(request) as OrderDetailActivity
        detail.findViewById<RatingBar>(R.id.orderRatingBar).rating = 4f
        detail.findViewById<EditText>(R.id.orderCommentEditText).setText("Clean and quick")
        detail.click(R.id.orderSendButton)
        pumpUntil { detail.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        val updated = shadowOf(detail).resultIntent.getSerializableExtra(OrderCompleted.EXTRA_ORDER_COMPLETED) as OrderCompleted
        assertEquals("Clean and quick", updated.answer!!.comment)
        // The server keeps the four stars on the reservation with the updated order's id.
        assertEquals(4, reservations.single { it.id == updated.id }.answer!!.starsCount)

        // The result is delivered against the same request intent, so MainActivity sees it as the
        // answer to the order it opened.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, Intent(shadowOf(detail).resultIntent))
        // The row at the same position gets a visible rating bar with the sent stars, without
        // reloading the list.
        pumpUntil { row(history, unanswered).findViewById<RatingBar>(R.id.historyRatingBar).visibility == View.VISIBLE }
        assertEquals(4f, row(history, unanswered).findViewById<RatingBar>(R.id.historyRatingBar).rating)
    }

    @Test
    fun historyOfANewPhoneIsEmpty() {
        val main = startMain("+79007654321")
        main.click(R.id.tabHistoryButton)
        pumpUntil { main.shown(R.id.emptyContainer) }
        assertFalse(ShadowToast.showedToast(main.getString(R.string.history_error_loading)))
    }

    @Test
    fun historyFromTheMenuShowsTheErrorThenPullToRefreshLoadsTheTotals() {
        standIn.signIn("+79001234567")
        // The server is stopped before the history screen exists, so its first load fails.
        standIn.server.stop()
        build<MenuActivity>().click(R.id.buttonOrderHistory)
        val screen = open(opens(HistoryActivity::class.java)) as HistoryActivity
        pumpUntil { ShadowToast.showedToast(screen.getString(R.string.history_error_loading)) }
        assertTrue(screen.shown(R.id.emptyContainer))

        // Restarted on the port of the app's API base URL, so the app's next requests reach it
        // again.
        standIn.server.start(java.net.URI(app().getString(R.string.api_base_url)).port)
        // A pull calls this listener when its spinner's animation ends, an end Robolectric never reports.
        val layout = screen.findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout) as OnRefreshListener).onRefresh()
        // The list fills only after the manual refresh, because the failed load was not retried.
        pumpUntil { screen.list(R.id.servicesRecyclerView).adapter!!.itemCount == 3 }
        // The totals are orders, paid bonuses and discount; the two money values print as doubles,
        // hence the .0.
        assertEquals(listOf("3", "450.0", "260.0"), screen.totals())
    }

    /**
     * The order is total orders, paid bonuses, then discount received, matching the expected
     * lists.
     */
    private fun Activity.totals() = listOf(R.id.totalOrdersTextView, R.id.paidBonusesTextView, R.id.discountReceivedTextView).map { text(it) }

    @Test
    fun historyTurnedAfterLoadingShowsItsTotalsAgain() {
        standIn.signIn("+79001234567")
        // setup takes the activity through create, start and resume.
        val controller = Robolectric.buildActivity(HistoryActivity::class.java).setup()
        pumpUntil { controller.get().list(R.id.servicesRecyclerView).adapter!!.itemCount == 3 }
        // recreate goes through the same path as a configuration change; the totals and all three
        // rows must be shown again from what was already loaded.
        val screen = controller.recreate().get()
        assertTrue(screen.shown(R.id.contentContainer))
        assertEquals(listOf("3", "450.0", "260.0"), screen.totals())
        assertEquals(3, screen.list(R.id.servicesRecyclerView).adapter!!.itemCount)
    }

    @Test
    fun historyAnswersAfterTheScreenClosedAreDropped() {
        // Runs twice: first with the session kept, then with the sessions cleared while the screen
        // is already gone, so the late answer is a refusal.
        for (refused in listOf(false, true)) {
            standIn.signIn("+79001234567")
            // Only log entries added after this count are taken as coming from this round.
            val logged = ShadowLog.getLogsForTag("Crashlytics").size
            synchronized(standIn.server.state) { // the server answers once the screen is gone
                // The screen is paused, stopped and destroyed while the lock is held, so no answer
                // can reach it before it is gone.
                Robolectric.buildActivity(HistoryActivity::class.java).setup().pause().stop().destroy()
                if (refused) standIn.server.state.sessions.clear()
            }
            // A refusal must add a Crashlytics-tagged log entry; a kept session must still let a
            // new history screen load all three orders. Any crash in either case fails the test
            // through noCrashes.
            if (refused) pumpUntil { ShadowLog.getLogsForTag("Crashlytics").size > logged }
            else build<HistoryActivity>().let { next -> pumpUntil { next.list(R.id.servicesRecyclerView).adapter!!.itemCount == 3 } }
        }
    }
}
