/*
 * Covers the profile tab, SettingsActivity and SelectCarActivity, checking both the shown car rows
 * and the user stored in preferences. selectCar opens the SelectCarActivity intent that the host
 * started, fills it, and then hands its result back to the host with receiveResult. Stored cars
 * are compared as whole Vehicle values, so brand, model, number and any id all count.
 */
package wash.rocket.xor.rocketwash

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.rocketsoft.draveren.individual.base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import wash.rocket.xor.rocketwash.model.User
import wash.rocket.xor.rocketwash.model.Vehicle
import wash.rocket.xor.rocketwash.ui.main.MainActivity
import wash.rocket.xor.rocketwash.ui.main.profile.SettingsActivity
import wash.rocket.xor.rocketwash.ui.main.profile.selectcar.SelectCarActivity

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @get:Rule
    val standIn = StandIn()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.text(id: Int) = window.decorView.text(id)

    /**
     * Row [position] of the host's car list.
     */
    private fun carRow(host: Activity, position: Int) = row(host.findViewById<RecyclerView>(R.id.carsRecyclerView), position)

    /** Fills SelectCarActivity, opened from [host] for result, and hands its result back. */
    private fun selectCar(host: Activity, brand: String?, model: String, number: String?) {
        val request = opens(SelectCarActivity::class.java)
        val select = open(request) as SelectCarActivity
        // A null brand leaves the car's brand as it was, which is how an existing car is edited.
        if (brand != null) select.choose(R.id.brandEditText, brand)
        select.choose(R.id.modelEditText, model)
        // A null number leaves the number field untouched.
        if (number != null) select.findViewById<EditText>(R.id.carNumberEditText).setText(number)
        select.click(R.id.doneButton)
        // The result code and intent of the finished picker are passed back exactly as it set
        // them.
        shadowOf(host).receiveResult(request, shadowOf(select).resultCode, shadowOf(select).resultIntent)
    }

    @Test
    fun profileTabFromStartShowsTheUserAndStoresAnAddedCar() {
        standIn.signIn("+79001234567")
        val main = startApp() as MainActivity
        main.click(R.id.tabProfileButton)
        // The profile views exist only once the tab's content has been created, so the test waits
        // for them before reading.
        pumpUntil { main.findViewById<View>(R.id.profileNameTextView) != null }
        assertEquals("Ivan Petrov", main.text(R.id.profileNameTextView))
        // The phone is shown without the leading plus.
        assertEquals("79001234567", main.text(R.id.profilePhoneTextView))
        assertEquals("Toyota Camry", carRow(main, 0).text(R.id.carTitleTextView))

        main.click(R.id.addCarButton)
        selectCar(main, "BMW", "X5", "B777OP77")
        // Destructuring needs at least two stored vehicles and throws with fewer; any beyond the
        // second are ignored.
        val (camry, added) = preferences.user.vehicleList
        assertEquals(101L, camry.model.id)
        // The added car has no id and carries the brand and model ids of the chosen entries.
        assertEquals(Vehicle(Vehicle.Brand(6, "BMW"), Vehicle.Model(603, "X5"), "B777OP77"), added)
        assertEquals("BMW X5", carRow(main, 1).text(R.id.carTitleTextView))
    }

    @Test
    fun settingsShowTheProfileWhereAnEditedCarReplacesItsOldSelf() {
        val first = Vehicle(11, Vehicle.Brand(1, "Toyota"), Vehicle.Model(101, "Camry"), "A111AA")
        val second = Vehicle(12, Vehicle.Brand(2, "Volkswagen"), Vehicle.Model(201, "Polo"), "B222BB")
        preferences.user = User(id = 3, vehicleList = arrayListOf(first, second), vehicle = first)
        val settings = build<SettingsActivity>()
        // Clicking the second row edits that car instead of adding a new one.
        carRow(settings, 1).performClick()
        selectCar(settings, null, "Golf", null)

        // The edited car keeps its id, brand, number and place at index 1; only the model changes.
        // The selected vehicle stays the first car.
        assertEquals(listOf(first, second.copy(model = Vehicle.Model(202, "Golf"))), preferences.user.vehicleList)
        assertEquals(first, preferences.user.vehicle)
        assertEquals("Volkswagen Golf", carRow(settings, 1).text(R.id.carTitleTextView))
        assertEquals("B222BB", carRow(settings, 1).text(R.id.carNumberTextView))
    }

    @Test
    fun selectCarAsksForTheBrandThenTheModel() {
        val select = build<SelectCarActivity>()
        fun toast(id: Int) = assertEquals(select.getString(id), ShadowToast.getTextOfLatestToast())
        // With nothing chosen, Done asks for the brand, and tapping the model field also asks for
        // a brand first.
        select.click(R.id.doneButton)
        toast(R.string.error_car_brand_null)
        select.click(R.id.modelEditText)
        toast(R.string.need_first_select_car_brand)

        select.choose(R.id.brandEditText, "Skoda")
        select.choose(R.id.modelEditText, "Octavia")
        // Choosing another brand clears the model picked for the old one, so Done then asks for
        // the model and the screen stays open.
        select.choose(R.id.brandEditText, "Kia")
        assertEquals("", select.text(R.id.modelEditText))
        select.click(R.id.doneButton)
        toast(R.string.error_car_model_null)
        assertFalse(select.isFinishing)
    }
}
