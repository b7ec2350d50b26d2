/*
 * Adds a Spannable helper that colours the first occurrence of a substring and makes it clickable,
 * with both spans covering the same range.
 */
package wash.rocket.xor.rocketwash.util

import android.text.Spanned
import android.text.Spannable
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

fun Spannable.addSpanColor(text: String, foregroundLinkColor: Int, clickListener: () -> Unit) {
    // indexOf matches only the first occurrence: in "Read Terms" with text "Terms", start is 5 and
    // end is 10.
    val start = indexOf(text)
    val end = start + text.length
    setSpan(
        ForegroundColorSpan(foregroundLinkColor),
        start,
        end,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    setSpan(
        object : ClickableSpan() {
            override fun onClick(widget: View) {
                clickListener()
            }
        },
        start,
        end,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
}
