/*
 * Collects a car brand, a car model and two checkbox consents, then creates a demo account and
 * opens the main screen. Picking a brand clears the model, and each change re-runs checkFillData,
 * which enables the done button only when all four inputs are set. Pressing done launches a
 * coroutine on the UI context that shows a cancellable progress dialog and calls the interactor on
 * the IO context. It then hides the dialog and navigates. The brand and model fields and the
 * exception handler are shared state, and the handler must be assigned in onCreate before any
 * launch reads it.
 */
package wash.rocket.xor.rocketwash.ui.login.try_demo

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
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
import wash.rocket.xor.rocketwash.business.interactors.try_demo.TryDemoInteractor
import wash.rocket.xor.rocketwash.di.ComponentProvider
import wash.rocket.xor.rocketwash.extentions.ioContext
import wash.rocket.xor.rocketwash.extentions.uiContext
import wash.rocket.xor.rocketwash.model.Vehicle
import wash.rocket.xor.rocketwash.ui.BaseActivity
import wash.rocket.xor.rocketwash.ui.main.MainActivity
import wash.rocket.xor.rocketwash.ui.main.profile.selectcar.DialoglistCarBrands
import wash.rocket.xor.rocketwash.ui.main.profile.selectcar.DialoglistCarModels
import wash.rocket.xor.rocketwash.util.Constants

class TryDemoActivity : BaseActivity() {

    companion object {

        private val TAG = TryDemoActivity::class.java.simpleName

        fun getIntent(context: Context): Intent {
            return Intent(context, TryDemoActivity::class.java)
        }
    }

    /**
     * Filled by the Login subcomponent in initInjections.
     */
    @Inject
    lateinit var interactor: TryDemoInteractor

    /**
     * Both stay null until chosen in their dialogs, and model is reset whenever brand changes, so
     * a set model always belongs to the current brand.
     */
    private var brand: Vehicle.Brand? = null
    private var model: Vehicle.Model? = null

    /**
     * Assigned in initExceptionHandler, so reading it before onCreate would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var coroutineExceptionHandler: CoroutineExceptionHandler

    //region Lifecycle
    override fun initInjections() {
        super.initInjections()

        ComponentProvider.Login
            .getLoginSubcomponent()
            .inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_try_demo)

        initExceptionHandler()
        initToolbar()
        initListeners()
    }
    //endregion

    //region Init
    private fun initExceptionHandler() {
        // On any failure of the demo-account coroutine, this prints the stack trace, shows the
        // message and hides the progress dialog, so the user stays on this screen and no
        // navigation happens.
        coroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                exception.printStackTrace()
                showMessage(exception.message)
                hideProgressDialog()
            }
        }
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.try_demo_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun initListeners() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        // One listener serves both checkboxes and ignores which box changed, simply re-evaluating
        // the whole form.
        val fillingListener = CompoundButton.OnCheckedChangeListener { _, _ -> checkFillData() }

        findViewById<CheckBox>(R.id.useDataCheckBox).setOnCheckedChangeListener(fillingListener)
        findViewById<CheckBox>(R.id.usagePolicyCheckBox).setOnCheckedChangeListener(fillingListener)

        findViewById<AppCompatEditText>(R.id.brandEditText).setOnClickListener { showCarBrandDialog() }
        findViewById<EditText>(R.id.modelEditText).setOnClickListener { showCarModelDialog() }

        findViewById<AppCompatButton>(R.id.doneButton).setOnClickListener { createDemoAccount() }

    }
    //endregion

    //region Create demo account
    private fun createDemoAccount() {
        // A new Job per click, so cancelling from the dialog stops only this attempt.
        val lifecycleJob = Job()

        // Runs on the UI context, so the progress dialog calls and startActivity happen on the
        // main thread.
        GlobalScope.launch(uiContext + lifecycleJob + coroutineExceptionHandler) {

            // Cancelling the progress dialog cancels the account creation
            showProgressDialog(
                titleRes = R.string.try_demo_progress_save_title,
                messageRes = R.string.try_demo_progress_save_message,
                listener = DialogInterface.OnCancelListener { _ ->
                    lifecycleJob.cancel()
                })

            // Suspends until the account call finishes off the main thread. The non-null
            // assertions rely on the done button being enabled only when checkFillData has seen
            // both brand and model set.
            withContext(ioContext) {
                interactor.createDemoAccount(brand!!, model!!, null)
            }

            // Reached only after a normal return, since a thrown error goes to the handler and a
            // cancellation from the dialog skips both this line and the navigation.
            hideProgressDialog()

            openMainScreen()
        }

    }
    //endregion

    //region Car Brand Dialog
    private fun showCarBrandDialog() {
        val carBrandDialog = DialoglistCarBrands.newInstance(Constants.getPreSelectedBrandId(), preferences)

        carBrandDialog.setListener {
            brand = it
            findViewById<AppCompatEditText>(R.id.brandEditText).setText(it.name)
            // Clearing the model here makes checkFillData disable the button until a model of the
            // new brand is picked.
            model = null
            findViewById<EditText>(R.id.modelEditText).text.clear()
            checkFillData()
        }

        carBrandDialog.show(supportFragmentManager, "1")
    }
    //endregion

    //region Car Model Dialog
    private fun showCarModelDialog() {

        // The model list depends on the brand, so without one the dialog is not opened.
        if (brand == null) {
            showMessage(R.string.need_first_select_car_brand)
            return
        } else {
            val carModelDialog = DialoglistCarModels.newInstance(brand!!, preferences)

            carModelDialog.setListener {
                model = it
                findViewById<EditText>(R.id.modelEditText).setText(model!!.name)
                checkFillData()
            }

            carModelDialog.show(supportFragmentManager, "2")
        }

    }
    //endregion

    private fun checkFillData() {
        // For example, with both boxes checked and a brand set but model null, the result is false
        // and the button stays disabled.
        val isFilled = findViewById<CheckBox>(R.id.useDataCheckBox).isChecked
                && findViewById<CheckBox>(R.id.usagePolicyCheckBox).isChecked
                && brand != null && model != null


        findViewById<AppCompatButton>(R.id.doneButton).isEnabled = isFilled
    }


    //region Navigation
    private fun openMainScreen() {
        startActivity(MainActivity.getIntent(this))
    }
    //endregion
}
