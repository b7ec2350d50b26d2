/*
 * Robolectric tests of adding a car, run with the StandIn rule and its server. The first test
 * signs in a new user through SignInFlow and adds a car on the screen that sign-in opens. It then
 * checks the server profile, the stored user, and the result handed back to the sign-in screen.
 * The second test checks the toast for each missing field. The third checks that a brand list open
 * during recreation goes away and can be opened again.
 */
package wash.rocket.xor.rocketwash

import android.app.Activity
import android.os.Looper
import android.widget.EditText
import me.rocketsoft.draveren.individual.base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import wash.rocket.xor.rocketwash.SignInFlow.Entry
import wash.rocket.xor.rocketwash.SignInFlow.NEW
import wash.rocket.xor.rocketwash.SignInFlow.click
import wash.rocket.xor.rocketwash.SignInFlow.nextStarted
import wash.rocket.xor.rocketwash.SignInFlow.open
import wash.rocket.xor.rocketwash.SignInFlow.pick
import wash.rocket.xor.rocketwash.SignInFlow.string
import wash.rocket.xor.rocketwash.SignInFlow.type
import wash.rocket.xor.rocketwash.di.ComponentProvider
import wash.rocket.xor.rocketwash.ui.Dialoglist
import wash.rocket.xor.rocketwash.ui.login.sign_in.add_car.AddCarActivity

@RunWith(RobolectricTestRunner::class)
class AddCarTest {

    @get:Rule
    val standIn = StandIn()

    @Test
    fun newUserAddsCarAfterSignIn() {
        val entry = Entry(NEW)
        val (_, finish) = entry.requestPin()
        // The PIN is read from the server's pending PIN for the entry's phone.
        finish.type(R.id.numberPhoneEditText, standIn.server.pendingPin(entry.phone)!!)
        finish.click(R.id.activateButton)
        val addIntent = nextStarted()
        val add = open(addIntent, AddCarActivity::class.java)
        // Back is expected not to finish this screen when it is reached from sign-in.
        add.onBackPressed()
        assertFalse(add.isFinishing)

        add.pick(R.id.brandEditText, "Volkswagen")
        add.pick(R.id.modelEditText, "Golf")
        add.type(R.id.carNumberEditText, "B456OP199")
        add.click(R.id.doneButton)
        // Waits for the activity to finish before checking the result code it set.
        pumpUntil { add.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)

        // Reads the saved car while holding the server state's lock, so the read does not
        // interleave with any other code that synchronizes on the same object.
        synchronized(standIn.server.state) {
            // single also fails if the save stored no car, or more than one.
            val car = standIn.server.state.profiles.getValue("79007654321").cars.single()
            assertEquals(listOf("Volkswagen", "Golf", "B456OP199"), listOf(car.make.name, car.model.name, car.tag))
        }
        val user = ComponentProvider.getAppComponent().preferences.user
        assertEquals(listOf("Golf"), user.vehicleList.map { it.model.name })
        assertEquals("Volkswagen", user.vehicle?.brand?.name)

        // Feeds the OK result back to the sign-in screen, which then finishes with OK itself.
        shadowOf(finish).receiveResult(addIntent, Activity.RESULT_OK, null)
        assertTrue(finish.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(finish).resultCode)
    }

    @Test
    fun missingBrandOrModelShowsItsMessage() {
        val add = Robolectric.buildActivity(AddCarActivity::class.java, AddCarActivity.getIntent(app(), true)).setup().get()
        add.click(R.id.doneButton)
        assertEquals(string(R.string.error_car_brand_null), ShadowToast.getTextOfLatestToast())
        // Tapping the model field before a brand is chosen only shows a toast.
        add.click(R.id.modelEditText)
        assertEquals(string(R.string.need_first_select_car_brand), ShadowToast.getTextOfLatestToast())

        add.pick(R.id.brandEditText, "Kia")
        add.click(R.id.doneButton)
        assertEquals(string(R.string.error_car_model_null), ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)
    }

    @Test
    fun brandListOpenWhenTheScreenTurnsClosesAndOpensAgain() {
        val controller = Robolectric.buildActivity(AddCarActivity::class.java, AddCarActivity.getIntent(app(), true)).setup()
        controller.get().click(R.id.brandEditText)
        // Idling lets the brand list dialog appear before the activity is recreated.
        shadowOf(Looper.getMainLooper()).idle()
        val add = controller.recreate().get()
        // Waits until the recreated activity holds no Dialoglist, so the pick below opens a new
        // one.
        pumpUntil { add.supportFragmentManager.fragments.none { it is Dialoglist } }
        add.pick(R.id.brandEditText, "Kia")
        assertEquals("Kia", add.findViewById<EditText>(R.id.brandEditText).text.toString())
    }
}
