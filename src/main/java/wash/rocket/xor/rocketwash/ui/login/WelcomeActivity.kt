/*
 * Runs the first screen shown before login. It shows terms text with tappable license and privacy
 * parts, plus buttons for sign-in, demo and language choice. Sign-in is started for a result, and
 * only a RESULT_OK reply to the sign-in request code opens the main screen. Picking a language
 * from the popup maps the chosen entry back to a LocaleUtil code. If that code differs from the
 * current one, it is applied and this screen is relaunched.
 */
package wash.rocket.xor.rocketwash.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.rocketwash.ui.BaseActivity
import wash.rocket.xor.rocketwash.ui.LocaleSupportUI
import wash.rocket.xor.rocketwash.ui.login.sign_in.SignInActivity
import wash.rocket.xor.rocketwash.ui.login.try_demo.TryDemoActivity
import wash.rocket.xor.rocketwash.ui.main.MainActivity
import wash.rocket.xor.rocketwash.ui.main.menu.information.InformationActivity
import wash.rocket.xor.rocketwash.util.LocaleUtil
import wash.rocket.xor.rocketwash.util.addSpanColor

class WelcomeActivity : BaseActivity() {

    /**
     * Request code that onActivityResult matches to recognise the sign-in reply.
     */
    private val REQUEST_CODE_SIGN_IN = 0xff

    companion object {
        fun getIntent(context: Context): Intent =
            Intent(context, WelcomeActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        sendFacebookEvent("FBSDKAppEventNameActivatedApp")

        initPrivacyLabel()

        initListeners()
    }

    private fun initPrivacyLabel() {
        val colorAccent = ContextCompat.getColor(this, R.color.colorAccent)
        val license = getString(R.string.login_label_license)
        val policy = getString(R.string.login_label_privacy)

        // The license and policy strings are formatted into the terms text, so the same substrings
        // can be found again for styling.
        val sTerms = getString(R.string.login_terms, license, policy)

        val spannableTerms = SpannableString(sTerms)

        spannableTerms.addSpanColor(license, colorAccent) {
            startActivity(
                InformationActivity.getIntent(
                    this,
                    InformationActivity.TypeInformation.LICENSE
                )
            )
        }

        spannableTerms.addSpanColor(policy, colorAccent) {
            startActivity(
                InformationActivity.getIntent(
                    this,
                    InformationActivity.TypeInformation.POLICY
                )
            )
        }

        findViewById<TextView>(R.id.textViewLoginTerms).text = spannableTerms
        // Without LinkMovementMethod, clickable spans in a TextView do not react to taps.
        findViewById<TextView>(R.id.textViewLoginTerms).movementMethod = LinkMovementMethod.getInstance()
    }

    private fun initListeners() {
        findViewById<AppCompatButton>(R.id.nextButton).setOnClickListener {
            openSignInScreen()
        }
        findViewById<AppCompatButton>(R.id.tryDemoButton).setOnClickListener {
            tryDemo()
        }
        findViewById<LinearLayout>(R.id.changeLanguageButton).setOnClickListener {
            // The clicked view anchors the popup.
            showLocalePopUpMenu(it, it.context)
        }
    }

    private fun openSignInScreen() {
        startActivityForResult(SignInActivity.getIntent(this), REQUEST_CODE_SIGN_IN)
    }

    private fun tryDemo() {
        startActivity(TryDemoActivity.getIntent(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other results, such as a cancelled sign-in, leave this screen as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SIGN_IN) {
            startActivity(MainActivity.getIntent(this))
        }
    }


    fun showLocalePopUpMenu(v: View?, context: Context) {
        val localeUI = LocaleSupportUI()
        val popUpMenu = localeUI.getLocalePopUpMenu(v, context)
        val listUILanguage = localeUI.getLocaleUIList(context)
        popUpMenu.setOnMenuItemClickListener { item ->
            val languageFit = listUILanguage[item.itemId].languageFit
            // Fit labels are compared against the resource strings, and any unmatched label
            // throws.
            val languageCode = when (languageFit) {
                getString(R.string.language_ru_fit) -> LocaleUtil.RU
                getString(R.string.language_en_fit) -> LocaleUtil.EN
                getString(R.string.language_uz_cyr_fit) -> LocaleUtil.UZ_CYR
                getString(R.string.language_uz_lat_fit) -> LocaleUtil.UZ_LAT
                else -> throw IllegalArgumentException("Cannot support language:$languageFit")
            }
            findViewById<TextView>(R.id.changeLanguageTextView).text = languageFit
            // Choosing the language that is already active only updates the label and logs.
            if (languageCode == LocaleUtil.getCurrentLanguageCode(applicationContext)) {
                Log.e("LocaleSet", "check current language already set up")
            } else {
                LocaleUtil.setNewLocale(this, languageCode)
                // A new instance is started and this one is finished, so the screen is built again
                // after setNewLocale.
                startActivity(Intent(this, WelcomeActivity::class.java))
                finish()
            }
            // Returning true marks the click as handled.
            true
        }
        popUpMenu.show()
    }
}
