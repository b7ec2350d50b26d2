/*
 * This is the screen that finishes phone sign-in. It reads the country code, phone and a Telegram
 * re-login flag from its launching intent. It lets the user log in with a pin code or ask for a
 * new code, and closes with RESULT_OK once login succeeds. Both network actions run as coroutines
 * on the UI context that switch to the IO context for the interactor call, each with its own
 * handler that reports errors and hides the progress dialog. A countdown kept by the interactor
 * shows or hides the resend button through listeners registered in initListeners.
 */
package wash.rocket.xor.rocketwash.ui.login.sign_in

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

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
import wash.rocket.xor.rocketwash.business.interactors.login.LoginInteractor
import wash.rocket.xor.rocketwash.di.ComponentProvider
import wash.rocket.xor.rocketwash.extentions.ioContext
import wash.rocket.xor.rocketwash.extentions.uiContext
import wash.rocket.xor.rocketwash.ui.BaseActivity
import wash.rocket.xor.rocketwash.ui.login.sign_in.add_car.AddCarActivity
import wash.rocket.xor.rocketwash.widgets.PinCodeEditText
import wash.rocket.xor.rocketwash.data.exceptions.PinCodeAlreadyRequestedException
import me.draveren.client.data.exceptions.PinCodeException

class SignInFinishActivity : BaseActivity() {

    companion object {

        private val TAG = SignInFinishActivity::class.java.simpleName

        /**
         * Extra keys are prefixed with the class's simple name, so they read as, for example,
         * "SignInFinishActivity-KEY_PHONE".
         */
        private val KEY_COUNTRY_CODE = "$TAG-KEY_COUNTRY_CODE"

        private val KEY_PHONE = "$TAG-KEY_PHONE"

        private val KEY_TELEGRAM_RELOG = "$TAG-KEY_TELEGRAM_RELOG"

        /**
         * Request code for the add-car screen; onActivityResult acts only on this code.
         */
        private const val REQUEST_CODE_ADD_CAR = 12

        /**
         * Use this to start the screen: onCreate requires the country code and phone extras to be
         * present.
         */
        fun getIntentResult(context: Context, countryCode: String, phone: String, telegramRelog: Boolean): Intent {
            return Intent(context, SignInFinishActivity::class.java)
                    .putExtra(KEY_COUNTRY_CODE, countryCode)
                    .putExtra(KEY_PHONE, phone)
                    .putExtra(KEY_TELEGRAM_RELOG, telegramRelog)
        }
    }

    @Inject
    lateinit var loginInteractor: LoginInteractor

    lateinit var countryCode: String

    lateinit var phone: String

    var telegramRelog: Boolean = false

    private var coroutineExceptionHandler: CoroutineExceptionHandler? = null

    override fun initInjections() {
        super.initInjections()
        ComponentProvider.Login.getLoginSubcomponent().inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in_finish)
        // The non-null assertions throw if the activity is started without these extras.
        countryCode = intent.getStringExtra(KEY_COUNTRY_CODE)!!
        phone = intent.getStringExtra(KEY_PHONE)!!
        telegramRelog = intent.getBooleanExtra(KEY_TELEGRAM_RELOG, false)

        // initViews runs last because it reads countryCode and phone and asks the interactor for
        // the timer state.
        initToolbar()
        initExceptionHandler()
        initListeners()
        initViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the add-car screen finishes this screen; a cancelled add-car
        // leaves the user here to try again.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_ADD_CAR) {
            exitWithResultOk()
        }
    }

    private fun initExceptionHandler() {
        coroutineExceptionHandler = object : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                exception.printStackTrace()
                showMessage(exception.message)
                hideProgressDialog()
            }
        }
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setTitle(R.string.sign_in_title)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Called again after each pin request, so the info text and the button state are refreshed
     * from telegramRelog and the interactor's timer.
     */
    fun initViews() {
        findViewById<TextView>(R.id.infoTextView).text = if (telegramRelog)
            getString(R.string.sign_in_finish_label_telegram_info, phone)
        else
            getString(R.string.sign_in_finish_label_info, phone)
        // While the interactor reports a running timer for this number, the resend button is
        // hidden and the countdown is shown instead.
        if (loginInteractor.isTimerOfPinCodeRunning(countryCode, phone)) {
            lockPinCodeButton()
        } else {
            unlockPinCodeButton()
        }
    }

    private fun initListeners() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<AppCompatButton>(R.id.activateButton).setOnClickListener {
            login(findViewById<PinCodeEditText>(R.id.pinCodeView).getCode())
        }
        findViewById<AppCompatButton>(R.id.getPinCodeButton).setOnClickListener {
            getPinCodeAsync()
            // The info text switches to the non-Telegram wording at tap time, before the request
            // has finished.
            findViewById<TextView>(R.id.infoTextView).text = getString(R.string.sign_in_finish_label_info, phone)
        }
        // The first callback gets the remaining seconds on each tick and updates the countdown
        // label. The second callback re-enables the resend button when the timer ends.
        loginInteractor.setTimerListeners(
                { timeInSeconds -> findViewById<TextView>(R.id.timeToPinCodeTextView).text = getString(R.string.sign_in_finish_time_to_pin_code, timeInSeconds) },
                { unlockPinCodeButton() }
        )
    }

    private fun getPinCodeAsync() {
        // This Job is combined into the launch context so the progress dialog's cancel action can
        // stop the running coroutine.
        val job = Job()
        GlobalScope.launch(uiContext + job + object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                exception.printStackTrace()
                // An earlier request is still in effect, so the views are refreshed to reflect the
                // running timer and the user is told by a toast.
                if (exception is PinCodeAlreadyRequestedException) {
                    initViews()
                    Toast.makeText(this@SignInFinishActivity,
                            getString(R.string.code_was_already_requested),
                            Toast.LENGTH_LONG).show()
                } else {
                    showMessage(exception.message)
                }
                hideProgressDialog()
            }
        }) {
            this@SignInFinishActivity.showProgressDialog(R.string.sign_in_progress_login_message, R.string.sign_in_progress_login_message) { job.cancel() }
            withContext(ioContext) { loginInteractor.requestPinCode(phone, countryCode) }
            // Once a code has been sent by the normal route, the Telegram wording no longer
            // applies. initViews then redraws the text and the button state.
            telegramRelog = false
            initViews()
            hideProgressDialog()
            showMessage(R.string.sign_in_message_pin_code_sent)
        }
    }

    private fun login(pinCode: String) {
        // The pattern matches getPinCodeAsync: a per-call Job for cancellation and a local handler
        // for errors.
        val job = Job()
        GlobalScope.launch(uiContext + job + object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                exception.printStackTrace()
                // A PinCodeException carries a message to show as is. Any other failure gets the
                // generic pin-code error text.
                if (exception is PinCodeException) {
                    showToastError(exception.localizedMessage)
                } else {
                    showToastError(R.string.sign_in_finish_error_pin_code)
                }
                hideProgressDialog()
            }
        }) {
            showProgressDialog(R.string.sign_in_finish_progress_title, R.string.sign_in_finish_progress_message) { job.cancel() }
            val user = withContext(ioContext) {
                loginInteractor.login(phone, countryCode, pinCode)
            }
            hideProgressDialog()
            // This event is sent only after the interactor returns a user, so a failed login never
            // reaches it.
            sendFacebookEvent("FBSDKAppEventNameCompletedRegistration")
            // A user without cars must add one first. The add-car screen's OK result then closes
            // this screen through onActivityResult.
            if (user.hasCars()) exitWithResultOk() else openAddCarScreen()
        }
    }

    /**
     * The resend button and the countdown label are mutually exclusive; unlockPinCodeButton
     * reverses this.
     */
    private fun lockPinCodeButton() {
        findViewById<AppCompatButton>(R.id.getPinCodeButton).visibility = View.GONE
        findViewById<TextView>(R.id.timeToPinCodeTextView).visibility = View.VISIBLE
    }

    private fun unlockPinCodeButton() {
        findViewById<AppCompatButton>(R.id.getPinCodeButton).visibility = View.VISIBLE
        findViewById<TextView>(R.id.timeToPinCodeTextView).visibility = View.GONE
    }

    private fun openAddCarScreen() {
        startActivityForResult(AddCarActivity.getIntent(this, true), REQUEST_CODE_ADD_CAR)
    }

    private fun exitWithResultOk() {
        setResult(Activity.RESULT_OK)
        finish()
    }
}
