/*
 * Screen where the user picks a car brand and model from dialogs, types a car number and submits
 * them through the injected interactor. An intent extra can block back navigation, which also
 * hides the toolbar's up arrow. The chosen brand and model live in two fields, and picking a new
 * brand clears the model so the pair stays consistent. Saving starts on uiContext and runs the
 * interactor call on ioContext. On success it returns RESULT_OK; any failure goes to a shared
 * handler that shows the message and hides the progress dialog.
 */
package wash.rocket.xor.rocketwash.ui.login.sign_in.add_car

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar

import javax.inject.Inject

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.rocketsoft.draveren.individual.base.R

import wash.rocket.xor.rocketwash.business.interactors.add_car.AddCarInteractor
import wash.rocket.xor.rocketwash.di.ComponentProvider
import wash.rocket.xor.rocketwash.extentions.ioContext
import wash.rocket.xor.rocketwash.extentions.uiContext
import wash.rocket.xor.rocketwash.model.Vehicle
import wash.rocket.xor.rocketwash.ui.BaseActivity
import wash.rocket.xor.rocketwash.ui.main.profile.selectcar.DialoglistCarBrands
import wash.rocket.xor.rocketwash.ui.main.profile.selectcar.DialoglistCarModels
import wash.rocket.xor.rocketwash.util.Constants

class AddCarActivity : BaseActivity() {

    companion object {
        val TAG = AddCarActivity::class.java.simpleName
        /**
         * Built from the class's simple name, so the key reads
         * "AddCarActivity_BLOCK_BACK_NAVIGATION".
         */
        val EXTRA_BLOCK_BACK_NAVIGATION = TAG + "_BLOCK_BACK_NAVIGATION"

        /**
         * The flag defaults to false, so callers that omit it get normal back behaviour.
         */
        fun getIntent(context: Context, disableBackPressed: Boolean = false): Intent {
            return Intent(context, AddCarActivity::class.java)
                .putExtra(EXTRA_BLOCK_BACK_NAVIGATION, disableBackPressed)
        }
    }

    @Inject
    lateinit var addCarInteractor: AddCarInteractor

    private var disabledBackButton: Boolean = false

    var brand: Vehicle.Brand? = null
    var model: Vehicle.Model? = null

    private lateinit var coroutineExceptionHandler: CoroutineExceptionHandler

    override fun initInjections() {
        super.initInjections()

        // Fills addCarInteractor, which saveCar reads, so this must run before any save.
        ComponentProvider.AddCar.getAddCarComponent().inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_car)

        // Read before initToolbar, which uses it to decide whether to show the up arrow.
        disabledBackButton = intent.getBooleanExtra(EXTRA_BLOCK_BACK_NAVIGATION, false)

        initExceptionHandler()
        initToolbar()
        initListeners()
    }

    private fun initExceptionHandler() {
        // Shared by every save coroutine: it logs the error, shows its message and closes the
        // progress dialog that the failed save left open.
        coroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                exception.printStackTrace()
                showMessage(exception.message)

                hideProgressDialog()
            }
        }
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.add_car_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(!disabledBackButton)
    }

    private fun initListeners() {
        // Routes through onBackPressed, so the block on back navigation also applies to the
        // toolbar button.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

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

    /**
     * Checks brand and model first and stops with a message for the first one missing. The car
     * number is sent as typed, even if empty.
     */
    private fun saveCar() {
        if (brand == null) {
            showMessage(R.string.error_car_brand_null)
            return
        }

        if (model == null) {
            showMessage(R.string.error_car_model_null)
            return
        }

        // A dedicated Job lets cancelling the progress dialog stop this save coroutine.
        val job = Job()
        GlobalScope.launch(uiContext + job + coroutineExceptionHandler) {
            showProgressDialog(R.string.add_car_progress_title, R.string.add_car_progress_message, onCancelProgress = {
                job.cancel()
            })

            val carNumber = findViewById<EditText>(R.id.carNumberEditText).text.toString()

            // Suspends the UI coroutine until the interactor returns, so the progress dialog stays
            // open for the whole call.
            withContext(ioContext) {
                 addCarInteractor.addCar(brand!!.id, model!!.id, carNumber)
            }

            hideProgressDialog()

            exitWithResultOk()
        }
    }


    private fun showCarBrandsDialog() {
        val dialog: DialoglistCarBrands = DialoglistCarBrands.newInstance(Constants.getPreSelectedBrandId(), preferences)

        dialog.setListener {
            brand = it
            findViewById<EditText>(R.id.brandEditText).setText(it.name)

            // Models depend on the brand, so a model from the previous brand is dropped and its
            // field is cleared.
            model = null
            findViewById<EditText>(R.id.modelEditText).text.clear()
        }
        dialog.show(supportFragmentManager, "")
    }

    private fun showCarModelDialog() {
        // The model list is built from the chosen brand, so a brand must be picked first.
        if (brand == null) {
            showMessage(R.string.need_first_select_car_brand)
            return
        }

        val dialog: DialoglistCarModels = DialoglistCarModels.newInstance(brand!!, preferences)

        dialog.setListener {
            model = it

            findViewById<EditText>(R.id.modelEditText).setText(it.name)
        }
        dialog.show(supportFragmentManager, "")
    }

    private fun exitWithResultOk() {
        setResult(Activity.RESULT_OK)

        // Calls super directly to skip the override's check, so the screen closes with its result
        // even when back navigation is blocked.
        super.onBackPressed()
    }

    override fun onBackPressed() {
        // When blocked, both the system back press and the toolbar button do nothing.
        if (!disabledBackButton) {
            super.onBackPressed()
        }
    }
}
