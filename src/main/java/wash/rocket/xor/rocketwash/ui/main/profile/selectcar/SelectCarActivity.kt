/*
 * Lets the user pick a car brand and a model from dialogs and type a plate number, then returns
 * the resulting Vehicle to the caller as an activity result. An optional Vehicle in the intent
 * fills in the fields first. brand and model hold the current choice: picking a brand clears the
 * model, and a model can be picked only once a brand is set. On save, the passed vehicle is copied
 * so its other properties are kept, or a new Vehicle is built if none was passed.
 */
package wash.rocket.xor.rocketwash.ui.main.profile.selectcar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.rocketwash.model.Vehicle
import wash.rocket.xor.rocketwash.ui.BaseActivity
import wash.rocket.xor.rocketwash.util.Constants

class SelectCarActivity : BaseActivity() {
    private val simpleName = this::class.java.simpleName

    /**
     * The vehicle passed in for editing; null means a new car is being added.
     */
    private var vehicleToUpdate: Vehicle? = null

    private var brand: Vehicle.Brand? = null
    private var model: Vehicle.Model? = null

    companion object {
        val TAG = SelectCarActivity::class.java.simpleName
        val EXTRA_VEHICLE = "${TAG}_BLOCK_BACK_NAVIGATION"
        val RESULT_VEHICLE = "${TAG}-RESULT_VEHICLE"

        fun getIntent(context: Context, vehicle: Vehicle?): Intent =
            Intent(context, SelectCarActivity::class.java).putExtra(EXTRA_VEHICLE, vehicle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_car)
        intent?.let {
            // The nullable cast gives null when no vehicle was put in the intent, which leaves all
            // three text fields empty.
            vehicleToUpdate = it.getSerializableExtra(EXTRA_VEHICLE) as Vehicle?
            brand = vehicleToUpdate?.brand
            model = vehicleToUpdate?.model
            findViewById<EditText>(R.id.brandEditText).setText(brand?.name)
            findViewById<EditText>(R.id.modelEditText).setText(model?.name)
            findViewById<EditText>(R.id.carNumberEditText).setText(vehicleToUpdate?.tag)
        }
        initToolbar()
        initListeners()
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setTitle(R.string.add_car_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }


    private fun initListeners() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<EditText>(R.id.brandEditText).setOnClickListener {
            showCarBrandsDialog()
        }
        findViewById<EditText>(R.id.modelEditText).setOnClickListener {
            showCarModelDialog()
        }
        findViewById<AppCompatButton>(R.id.doneButton).setOnClickListener {
            saveCar()
        }

    }

    private fun saveCar() {
        // Each check shows a message and keeps the screen open. Together they guarantee that
        // brand!! and model!! below never throw; the !! is needed because mutable properties
        // cannot be smart cast.
        if (brand == null) {
            showMessage(R.string.error_car_brand_null)
            return
        }
        if (model == null) {
            showMessage(R.string.error_car_model_null)
            return
        }
        val carNumber = findViewById<EditText>(R.id.carNumberEditText).text.toString()
        val intent = Intent()
        // copy keeps every other property of the edited vehicle and replaces only brand, model and
        // tag. With no vehicle to update, the elvis branch builds a new Vehicle.
        val vehicle = vehicleToUpdate?.copy(
            brand = brand!!,
            model = model!!,
            tag = carNumber
        ) ?: Vehicle(
            brand = brand!!,
            model = model!!,
            tag = carNumber
        )
        // The caller reads the vehicle from the result intent under the RESULT_VEHICLE key.
        setResult(Activity.RESULT_OK, intent.putExtra(RESULT_VEHICLE, vehicle))
        finish()
    }

    private fun showCarBrandsDialog() {
        val dialog = DialoglistCarBrands.newInstance(Constants.getPreSelectedBrandId(), preferences)
        dialog.setListener { brand ->
            this.brand = brand
            findViewById<EditText>(R.id.brandEditText).setText(brand.name)
            // A newly chosen brand makes the previous model invalid, so both the field and its
            // text are cleared and the user must pick a model again.
            this.model = null
            findViewById<EditText>(R.id.modelEditText).text.clear()
        }
        dialog.show(supportFragmentManager, "")
    }

    private fun showCarModelDialog() {
        // Copied into a local val so the null check smart-casts it to non-null for newInstance.
        val brand = brand
        if (brand == null) {
            showMessage(R.string.need_first_select_car_brand)
            return
        }
        val dialog = DialoglistCarModels.newInstance(brand, preferences)
        dialog.setListener { model ->
            this.model = model
            findViewById<EditText>(R.id.modelEditText).setText(model.name)
        }
        dialog.show(supportFragmentManager, "")
    }
}
