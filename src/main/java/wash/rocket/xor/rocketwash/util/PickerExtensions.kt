/*
 * Opens platform date and time pickers preset from a Date and hands the chosen values to a
 * callback. Each function builds a Calendar from the receiver and reads its fields through
 * imported helpers. It then wraps the callback in a listener and shows the dialog at once.
 */
package wash.rocket.xor.rocketwash.util

import admin.draveren.me.rw_operator.utils.dayOfMonth
import admin.draveren.me.rw_operator.utils.hourOfDay
import admin.draveren.me.rw_operator.utils.minutes
import admin.draveren.me.rw_operator.utils.month
import admin.draveren.me.rw_operator.utils.year
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import androidx.annotation.StyleRes
import java.util.Calendar
import java.util.Date

/**
 * minDate defaults to the receiver, so days before it cannot be picked; maxDate is applied only
 * when given. The month reaching the callback is zero-based, as DatePickerDialog reports it.
 */
fun Date.pickDatePopup(context: Context, @StyleRes styleRes: Int, minDate: Date = this, maxDate: Date? = null, function : (year:Int, month:Int, day:Int) -> Unit ){
    val myCalendar = Calendar.getInstance()
    myCalendar.time = this
    val date = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
        function(year, monthOfYear, dayOfMonth)
    }
    val dialog = DatePickerDialog(context, styleRes, date, myCalendar.year,
            myCalendar.month, myCalendar.dayOfMonth)

    dialog.datePicker.minDate = minDate.time
    if (maxDate != null) { dialog.datePicker.maxDate = maxDate.time }
    dialog.show()
}
/**
 * Unlike pickDatePopup, it sets no style, minimum or maximum, so any date can be chosen.
 */
fun Date.pickBirthdayDatePopup(context: Context, function : (year:Int, month:Int, day:Int) -> Unit ){
    val myCalendar = Calendar.getInstance()
    myCalendar.time = this
    val date = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
        function(year, monthOfYear, dayOfMonth)
    }
    DatePickerDialog(context, date, myCalendar.year,
            myCalendar.month, myCalendar.dayOfMonth).show()
}
fun Date.pickTimePopup(context: Context, function :(hour: Int, minute: Int) -> Unit){
    val myCalendar = Calendar.getInstance()
    myCalendar.time = this
    val time = TimePickerDialog.OnTimeSetListener { timePicker, hour, minute ->
        function(hour, minute)
    }
    // true selects the 24-hour clock.
    TimePickerDialog(context, time,  myCalendar.hourOfDay, myCalendar.minutes, true).show()
}
