/*
 * Maps calendar days to integer positions, counted from the instant the object is initialised up
 * to a fixed last day at the same time of day. It also formats dates for display.
 */
package wash.rocket.xor.rocketwash.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object TimeUtils {

    var FIRST_DAY_OF_TIME: Calendar? = Calendar.getInstance()

    /**
     * The time of day is kept from now.
     */
    var LAST_DAY_OF_TIME: Calendar? = Calendar.getInstance().apply {
        set(2100, Calendar.DECEMBER, 31)
    }

    /**
     * Whole days between the two bounds by integer division of milliseconds, so any part of a day
     * is dropped.
     */
    var DAYS_OF_TIME: Int = ((LAST_DAY_OF_TIME!!.timeInMillis - FIRST_DAY_OF_TIME!!.timeInMillis) / (24 * 60 * 60 * 1000)).toInt()

    /**
     * A null day maps to 0, the same as the first day, and days before the first give zero or
     * negative values. For example, 36 hours after FIRST_DAY_OF_TIME gives 129600000 / 86400000 =
     * 1.
     */
    fun getPositionForDay(day: Calendar?): Int {
        return if (day != null) {
            ((day.timeInMillis - FIRST_DAY_OF_TIME!!.timeInMillis) / (24 * 60 * 60 * 1000)).toInt()
        } else 0
    }

    /**
     * position: Integer, it should not be negative
     */
    fun getDayForPosition(position: Int): Calendar {
        if (position < 0) {
            throw IllegalArgumentException("position cannot be negative")
        }
        return Calendar.getInstance().apply {
            timeInMillis = FIRST_DAY_OF_TIME!!.timeInMillis
            // Steps forward by calendar days from the first day's instant, so the time of day is
            // kept.
            add(Calendar.DAY_OF_YEAR, position)
        }
    }


    fun getFormattedDate(date: Date?): String {
        // Uses the numeric pattern only if the long-month pattern is rejected.
        val sdf = try {
            SimpleDateFormat("dd MMMM yyyy")
        } catch (e: IllegalArgumentException) {
            SimpleDateFormat("yyyy-MM-dd")
        }

        return sdf.format(date)
    }
}
