package wash.rocket.xor.rocketwash.ui

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity

import com.facebook.appevents.AppEventsLogger

import me.draveren.client.data.api.support.ApiSupportImpl
import me.rocketsoft.draveren.individual.base.R

import wash.rocket.xor.rocketwash.di.ComponentProvider
import wash.rocket.xor.rocketwash.util.LocaleUtil
import wash.rocket.xor.rocketwash.util.Preferences

open class BaseActivity : AppCompatActivity() {

    lateinit var preferences: Preferences
        private set

    lateinit var apiSupport: ApiSupportImpl
        private set

    @Suppress("DEPRECATION")
    private var progressDialog: ProgressDialog? = null

    /**
     * Every screen is shown in the language the user chose (LocaleUtil), not the system one.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleUtil.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injected members are ready before any subclass code in onCreate runs.
        initInjections()
        super.onCreate(savedInstanceState)
    }

    /**
     * Subclasses inject their own members here and must call super first.
     */
    open fun initInjections() {
        val appComponent = ComponentProvider.getAppComponent()
        preferences = appComponent.preferences
        apiSupport = appComponent.apiSupport
    }

    override fun onDestroy() {
        hideProgressDialog()
        super.onDestroy()
    }

    fun showMessage(message: String?) {
        Toast.makeText(this, message ?: getString(R.string.error_unknown), Toast.LENGTH_LONG).show()
    }

    fun showMessage(@StringRes messageRes: Int) {
        Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show()
    }

    /**
     * Shows a modal progress dialog in place of any shown before. It can be cancelled by the user
     * only when a cancel callback is given: the listener, onCancelProgress or both are called.
     */
    @Suppress("DEPRECATION")
    fun showProgressDialog(
        @StringRes titleRes: Int,
        @StringRes messageRes: Int,
        listener: DialogInterface.OnCancelListener? = null,
        onCancelProgress: (() -> Unit)? = null
    ) {
        hideProgressDialog()
        progressDialog = ProgressDialog(this).apply {
            setTitle(titleRes)
            setMessage(getString(messageRes))
            isIndeterminate = true
            setCancelable(listener != null || onCancelProgress != null)
            setCanceledOnTouchOutside(false)
            setOnCancelListener { dialog ->
                listener?.onCancel(dialog)
                onCancelProgress?.invoke()
            }
            show()
        }
    }

    fun hideProgressDialog() {
        progressDialog?.let { if (it.isShowing) it.dismiss() }
        progressDialog = null
    }

    fun showToastError(message: String?) {
        Toast.makeText(this, message ?: getString(R.string.error_unknown), Toast.LENGTH_LONG).show()
    }

    fun showToastError(@StringRes messageRes: Int) {
        Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show()
    }

    fun showToastWarn(@StringRes messageRes: Int) {
        Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show()
    }

    fun sendFacebookEvent(eventName: String) {
        AppEventsLogger.newLogger(this).logEvent(eventName)
    }
}
