/*
 * Inflates a PIN entry layout and offers reading the entered code and showing an error on its
 * field.
 */
package wash.rocket.xor.rocketwash.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import me.rocketsoft.draveren.individual.base.R

class PinCodeEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_pin_code, this)
    }

    fun showError(message: String) {
        // Both methods find the field by the id numberPhoneEditText inside view_pin_code.
        findViewById<EditText>(R.id.numberPhoneEditText).error = message
    }

    /**
     * Returns the raw text without trimming, empty when nothing was entered.
     */
    fun getCode() = findViewById<EditText>(R.id.numberPhoneEditText).text.toString()

}
