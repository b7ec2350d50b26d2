/*
 * Shows one completed order passed in the start intent and lets the user rate it. sendAnswer reads
 * the stars and comment, sends them with apiSupport, and on success returns the order from the
 * callback as the result and finishes. On failure the button is enabled again and the error is
 * shown. Callers start it through startForResult, which puts the order under EXTRA_ORDER.
 */
package wash.rocket.xor.rocketwash.ui.main.history.details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import me.draveren.client.data.dto.OrderCompleted
import me.draveren.client.data.requests.AnswerRequest
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.rocketwash.ui.BaseActivity

/**
 * One completed order and its review: the stars and comment are sent as an answer, and the updated
 * order goes back to the caller under OrderCompleted.EXTRA_ORDER_COMPLETED.
 */
class OrderDetailActivity : BaseActivity() {

    /**
     * Read from the intent in onCreate, so this activity needs the EXTRA_ORDER extra.
     */
    private lateinit var order: OrderCompleted

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setTitle(R.string.order_detail_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        // The cast throws when the extra is missing.
        order = intent.getSerializableExtra(EXTRA_ORDER) as OrderCompleted
        findViewById<TextView>(R.id.orderWashTextView).text = order.washName
        findViewById<TextView>(R.id.orderDateTextView).text = order.timeFrom?.replace('T', ' ')?.take(16)
        findViewById<TextView>(R.id.orderServicesTextView).text = order.services.orEmpty().joinToString("\n")
        findViewById<TextView>(R.id.orderPriceTextView).text = order.price.toString()
        findViewById<TextView>(R.id.orderBonusesTextView).text = order.paidBonuses.toString()
        findViewById<TextView>(R.id.orderDiscountTextView).text = order.discount.toString()
        // Only on first creation: after recreation the rating bar and comment field keep the
        // user's own edits, which would otherwise be overwritten by the stored answer.
        if (savedInstanceState == null) {
            order.answer?.let {
                findViewById<RatingBar>(R.id.orderRatingBar).rating = it.starsCount.toFloat()
                findViewById<EditText>(R.id.orderCommentEditText).setText(it.comment)
            }
        }
        findViewById<Button>(R.id.orderSendButton).setOnClickListener { sendAnswer() }
    }

    private fun sendAnswer() {
        // toInt truncates, so 3.5 stars send 3 and anything under 1 is refused.
        val stars = findViewById<RatingBar>(R.id.orderRatingBar).rating.toInt()
        if (stars < 1) {
            showMessage(R.string.order_detail_need_stars)
            return
        }
        val comment = findViewById<EditText>(R.id.orderCommentEditText).text.toString().trim()
        val sendButton = findViewById<Button>(R.id.orderSendButton)
        // Disabled so the same answer is not sent twice while a request runs; only the failure
        // callback enables it again.
        sendButton.isEnabled = false
        // A comment that is blank after trimming is sent as null.
        val request = AnswerRequest(order.id, order.organizationId, "reservation", stars, comment.ifEmpty { null })
        // The session ID comes from Preferences. Success puts the order from the callback into the
        // result, not the local one.
        apiSupport.sendAnswer(preferences.sessionID, request, { updated ->
            setResult(Activity.RESULT_OK, Intent().putExtra(OrderCompleted.EXTRA_ORDER_COMPLETED, updated))
            finish()
        }, { throwable ->
            throwable.printStackTrace()
            sendButton.isEnabled = true
            showToastError(throwable.message)
        })
    }

    companion object {
        private const val EXTRA_ORDER = "OrderDetailActivity-EXTRA_ORDER"

        /**
         * Started from the fragment, so the result is delivered to that fragment's
         * onActivityResult with requestCode.
         */
        fun startForResult(fragment: Fragment, order: OrderCompleted, requestCode: Int) {
            @Suppress("DEPRECATION")
            fragment.startActivityForResult(
                Intent(fragment.requireContext(), OrderDetailActivity::class.java).putExtra(EXTRA_ORDER, order),
                requestCode
            )
        }
    }
}
