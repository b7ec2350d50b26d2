/*
 * Adds shorthand Calendar getters and Date helpers; plusDays shifts a Date by calendar days
 * through a Calendar and returns the new Date.
 */
package admin.draveren.me.rw_operator.utils

import java.util.Calendar
import java.util.Date

val Calendar.year get() = get(Calendar.YEAR)
/**
 * Calendar.MONTH is zero-based, so January reads as 0.
 */
val Calendar.month get() = get(Calendar.MONTH)
val Calendar.dayOfMonth get() = get(Calendar.DAY_OF_MONTH)
val Calendar.hourOfDay get() = get(Calendar.HOUR_OF_DAY)
val Calendar.minutes get() = get(Calendar.MINUTE)
fun Calendar.setup(year: Int, month: Int, day: Int) = apply { set(year, month, day) }
fun Date.toCalendar() = Calendar.getInstance().apply { time = this@toCalendar }
fun Date.plusDays(days: Int) = toCalendar().also {
    it.add(Calendar.DAY_OF_MONTH, days)
}.time
