package wash.rocket.xor.rocketwash

import android.app.Activity
import android.content.Context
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
import androidx.recyclerview.widget.RecyclerView
import me.draveren.client.data.dto.OrderCompleted
import me.rocketsoft.draveren.individual.base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import wash.rocket.xor.rocketwash.ui.main.MainActivity
import wash.rocket.xor.rocketwash.ui.main.history.details.OrderDetailActivity
import wash.rocket.xor.rocketwash.ui.main.menu.MenuActivity

/** Jobs 7-11: main screen, nearest washes, booking, history, order review. A tall screen lays out every row. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class MainScreensTest {

    @get:Rule
    val standIn = StandIn()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun AppCompatActivity.upShown() = supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0
    private fun RecyclerView.texts(id: Int) = (0 until adapter!!.itemCount).map { row(this, it).text(id) }

    private fun startMain(): MainActivity {
        standIn.signIn("+79001234567")
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        return open(MainActivity.getIntent(app())) as MainActivity
    }

    @Test
    fun washesNearestFirstAndABookingInTheChildStack() {
        val main = startMain()
        val washes = main.findViewById<RecyclerView>(R.id.washesRecyclerView)
        pumpUntil { washes.adapter!!.itemCount == 3 }
        assertEquals(main.getString(R.string.main_tab_washes), main.supportActionBar!!.title)
        // The activity's own context: Robolectric keeps a LocationManager's state per instance.
        val locations = main.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 55.6662; longitude = 37.5522; time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        pumpUntil { washes.texts(R.id.washNameTextView).first() == "Draveren Wash Profsoyuznaya" }
        assertEquals(listOf("Draveren Wash Profsoyuznaya", "Draveren Wash Leninsky", "Draveren Wash Tverskaya"),
            washes.texts(R.id.washNameTextView))

        clickRow(washes, 0)
        pumpUntil { main.findViewById<RecyclerView>(R.id.washServicesRecyclerView)?.adapter?.itemCount == 4 }
        val services = main.findViewById<RecyclerView>(R.id.washServicesRecyclerView)
        assertEquals("Draveren Wash Profsoyuznaya", main.supportActionBar!!.title)
        assertTrue(main.upShown())
        clickRow(services, 0) // expands "Wash": Body wash (checked by default), Complex wash, Engine wash
        pumpUntil { services.adapter!!.itemCount == 7 }
        assertTrue(row(services, 1).findViewById<CheckBox>(R.id.check).isChecked)
        row(services, 2).findViewById<View>(R.id.layoutSelectServices).performClick() // + Complex wash: 90 minutes

        val before = synchronized(standIn.server.state) { standIn.server.state.reservations.size }
        pumpUntil { (main.findViewById<RecyclerView>(R.id.recyclerTimes)?.adapter?.itemCount ?: 0) > 0 }
        val times = main.findViewById<RecyclerView>(R.id.recyclerTimes)
        clickRow(times, 0)
        pumpUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        val reservation = synchronized(standIn.server.state) { standIn.server.state.reservations.drop(before).single() }
        assertEquals(3, reservation.washId)
        assertEquals(90, reservation.minutes)
        assertEquals(listOf("Body wash", "Complex wash"), reservation.services.map { it.first.name })

        main.onBackPressed()
        pumpUntil { washes.isShown }
        assertEquals(main.getString(R.string.main_tab_washes), main.supportActionBar!!.title)
        shadowOf(main).clickMenuItem(R.id.actionMenu)
        assertEquals(MenuActivity::class.java.name, nextStarted().component!!.className)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun historyTabOpensAnOrderWhoseReviewComesBackInPlace() {
        val main = startMain()
        main.click(R.id.tabHistoryButton)
        pumpUntil { main.findViewById<RecyclerView>(R.id.servicesRecyclerView)?.adapter?.itemCount == 3 }
        val history = main.findViewById<RecyclerView>(R.id.servicesRecyclerView)
        assertEquals(main.getString(R.string.main_tab_history), main.supportActionBar!!.title)
        assertEquals("3", main.window.decorView.text(R.id.totalOrdersTextView))
        val unanswered = (0 until 3).first { row(history, it).findViewById<RatingBar>(R.id.historyRatingBar).visibility != View.VISIBLE }

        clickRow(history, unanswered)
        val request = nextStarted()
        val detail = open(request) as OrderDetailActivity
        detail.findViewById<RatingBar>(R.id.orderRatingBar).rating = 4f
        detail.findViewById<EditText>(R.id.orderCommentEditText).setText("Clean and quick")
        detail.click(R.id.orderSendButton)
        pumpUntil { detail.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        val updated = shadowOf(detail).resultIntent.getSerializableExtra(OrderCompleted.EXTRA_ORDER_COMPLETED) as OrderCompleted
        assertEquals("Clean and quick", updated.answer!!.comment)

        shadowOf(main).receiveResult(request, Activity.RESULT_OK, Intent(shadowOf(detail).resultIntent))
        pumpUntil { row(history, unanswered).findViewById<RatingBar>(R.id.historyRatingBar).visibility == View.VISIBLE }
        assertEquals(4f, row(history, unanswered).findViewById<RatingBar>(R.id.historyRatingBar).rating)
    }
}
