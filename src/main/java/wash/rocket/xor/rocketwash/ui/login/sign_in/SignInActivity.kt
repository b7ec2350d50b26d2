package wash.rocket.xor.rocketwash.ui.login.sign_in

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar

import javax.inject.Inject

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.rocketsoft.draveren.individual.base.R

import wash.rocket.xor.rocketwash.business.interactors.login.LoginInteractor
import wash.rocket.xor.rocketwash.business.repositories.session.SessionRepository
import wash.rocket.xor.rocketwash.business.repositories.user.UserRepository
import wash.rocket.xor.rocketwash.data.exceptions.PinCodeAlreadyRequestedException
import wash.rocket.xor.rocketwash.di.ComponentProvider
import wash.rocket.xor.rocketwash.extentions.ioContext
import wash.rocket.xor.rocketwash.extentions.uiContext
import wash.rocket.xor.rocketwash.ui.BaseActivity
import wash.rocket.xor.rocketwash.util.Constants
import wash.rocket.xor.rocketwash.widgets.NumberPhoneView

/**
 * Phone-entry step of sign-in. It checks the number, then asks for a code by SMS or a Telegram
 * link through the interactor, and opens the finishing screen for a result. When that screen
 * returns OK, this one passes the result on and closes.
 */
class SignInActivity : BaseActivity() {

    companion object {

        /**
         * Builds a plain explicit intent with no extras; the phone field is prefilled later by
         * initViews from the interactor.
         */
        fun getIntent(context: Context): Intent {
            return Intent(context, SignInActivity::class.java)
        }
    }

    private var coroutineExceptionHandler: CoroutineExceptionHandler? = null

    /**
     * onActivityResult matches this request code to recognise the finishing screen; results with
     * any other request code are ignored here.
     */
    private val REQUEST_CODE_COMPLETE_SIGN_IN = 24

    @Inject
    lateinit var loginInteractor: LoginInteractor

    @Inject
    lateinit var sessionRepository: SessionRepository

    @Inject
    lateinit var userRepository: UserRepository

    /**
     * The three lateinit fields stay unset until this inject call runs, and reading any of them
     * earlier throws.
     */
    override fun initInjections() {
        super.initInjections()
        ComponentProvider
            .Login
            .getLoginSubcomponent()
            .inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initToolbar, initListeners and initViews look up their
        // views by id.
        setContentView(R.layout.activity_sign_in)
        initToolbar()
        initListeners()
        initViews()
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The action bar exists only after the setSupportActionBar call above, which is what the
        // non-null assertions rely on.
        supportActionBar!!.setTitle(R.string.sign_in_title)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun initListeners() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        findViewById<AppCompatButton>(R.id.nextButtonTelegram).setOnClickListener {
            val countryCode = findViewById<NumberPhoneView>(R.id.phoneNumberView).getCountryCode()
            val phone = findViewById<NumberPhoneView>(R.id.phoneNumberView).getPhone()
            // An invalid number shows an inline error on the phone view and returns, so no request
            // is sent.
            if (!loginInteractor.isValidPhone(countryCode, phone)) {
                findViewById<NumberPhoneView>(R.id.phoneNumberView)
                    .showError(getString(R.string.error_format_phone_number))
                return@setOnClickListener
            }
            // On a Telegram relog the finishing screen opens at once with telegramRelog true, and
            // no new Telegram registration is requested.
            if (loginInteractor.isTelegramRelog()) {
                openNextScreen(countryCode, phone, true)
                return@setOnClickListener
            } else {
                getTelegramResponse(phone, countryCode)
            }

        }
        findViewById<TextView>(R.id.nextButtonSMS).setOnClickListener {
            val countryCode = findViewById<NumberPhoneView>(R.id.phoneNumberView).getCountryCode()
            val phone = findViewById<NumberPhoneView>(R.id.phoneNumberView).getPhone()
            if (!loginInteractor.isValidPhone(countryCode, phone)) {
                findViewById<NumberPhoneView>(R.id.phoneNumberView)
                    .showError(getString(R.string.error_format_phone_number))
                return@setOnClickListener
            }
            // A running pin-code timer for this number means a code is already pending, so the
            // finishing screen opens without requesting another one.
            if (loginInteractor.isTimerOfPinCodeRunning(countryCode, phone))
                openNextScreen(countryCode, phone, false)
            else {
                getPinCodeAsync(countryCode, phone)
            }
        }
    }


    private fun initViews() {
        // Prefills the phone field with the last number the interactor returns.
        findViewById<NumberPhoneView>(R.id.phoneNumberView).setText(loginInteractor.getLastPhoneNumber())
    }

    /**
     * Started for a result so that onActivityResult can close this screen once sign-in completes.
     */
    internal fun openNextScreen(countryCode: String, phone: String, telegramRelog: Boolean) {
        val intent = SignInFinishActivity.getIntentResult(this, countryCode, phone, telegramRelog)
        startActivityForResult(intent, REQUEST_CODE_COMPLETE_SIGN_IN)
    }

    private fun getPinCodeAsync(countryCode: String, phone: String) {
        // A separate Job per request lets the progress dialog's cancel callback stop only this
        // coroutine.
        val job = Job()
        GlobalScope.launch(
            uiContext + job + CoroutineExceptionHandler { _, throwable ->
                throwable.printStackTrace()
                // PinCodeAlreadyRequestedException is handled like success, sending the user to
                // code entry anyway; any other error shows its message instead.
                if (throwable is PinCodeAlreadyRequestedException) {
                    openNextScreen(countryCode, phone, false)
                } else {
                    showMessage(throwable.message)
                }
                // The dialog is hidden here because a throwing request skips the
                // hideProgressDialog call in the success path.
                hideProgressDialog()
            }
        ) {
            showProgressDialog(
                R.string.sign_in_progress_login_title,
                R.string.sign_in_progress_login_message
            ) {
                // Cancelling the dialog cancels the job, which stops the withContext block and
                // skips the success steps after it.
                job.cancel()
            }
            // The request runs on the IO context; the message and navigation after it run back on
            // the UI context.
            withContext(ioContext) {
                loginInteractor.requestPinCode(phone, countryCode)
            }
            hideProgressDialog()
            showMessage(R.string.sign_in_message_pin_code_sent)
            openNextScreen(countryCode, phone, false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from the finishing screen is passed on: this screen sets the same result
        // for its own caller and finishes. Any other outcome leaves the user here to retry.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_COMPLETE_SIGN_IN) {
            setResult(resultCode)
            finish()
        }
    }

    /**
     * Takes phone before countryCode, the reverse of openNextScreen's order.
     */
    private fun getTelegramResponse(phone: String, countryCode: String) {
        val job = Job()
        GlobalScope.launch(
            context = uiContext + job + CoroutineExceptionHandler { _, throwable ->
                throwable.printStackTrace()
                // Any failure, including missing registration data, shows the throwable's message
                // and hides the progress dialog.
                showMessage(throwable.message)
                hideProgressDialog()
            }) {
            showProgressDialog(
                R.string.sign_in_progress_login_message,
                R.string.sign_in_progress_login_message
            ) {
                job.cancel()
            }
            withContext(ioContext) {
                // Registers the number under the organization id from Constants. The response's
                // url is then opened with ACTION_VIEW, after the finishing screen has been started
                // with telegramRelog true.
                val response = loginInteractor.registerViaTelegram(
                    Constants.getOrganizationId()!!.toLong(),
                    phone,
                    countryCode
                )
                openNextScreen(countryCode, phone, true)
                val newIntent = Intent(Intent.ACTION_VIEW, Uri.parse(response.url))
                startActivity(newIntent)
            }
            hideProgressDialog()
        }

    }
}
