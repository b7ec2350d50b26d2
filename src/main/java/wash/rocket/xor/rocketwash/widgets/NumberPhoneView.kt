/*
 * Wraps an inflated layout holding a country code picker and a number field. It exposes methods to
 * read the full number, set text, show an error and listen for edits. Each method looks up its
 * child view by id on every call.
 */
package wash.rocket.xor.rocketwash.widgets

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import com.hbb20.CountryCodePicker
import me.rocketsoft.draveren.individual.base.R

class NumberPhoneView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_number_phone, this)
    }

    fun showError(message: String) {
        findViewById<EditText>(R.id.numberPhoneEditText).error = message
    }

    fun getPhone(): String {
        // Joins a plus sign, the picker's selected code digits and the raw field text with no
        // cleanup, so code "7" and text "9001234567" give "+79001234567".
        return "+${findViewById<CountryCodePicker>(R.id.countryCodePicker).selectedCountryCode}${findViewById<EditText>(
            R.id.numberPhoneEditText
        ).text}"
    }

    fun setText(text: String?) {
        findViewById<EditText>(R.id.numberPhoneEditText).setText(text)
    }

    /**
     * Each call adds another watcher, and only onTextChanged forwards text; setText also fires it.
     */
    fun addTextWatcher(textChangesListener: (text : String) -> Unit) {
        findViewById<EditText>(R.id.numberPhoneEditText).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                textChangesListener(s.toString())
            }
        })
    }

    /**
     * Returns the picker's country name code, not the dialing digits that getPhone uses.
     */
    fun getCountryCode(): String =
        findViewById<CountryCodePicker>(R.id.countryCodePicker).selectedCountryNameCode

}
