package wash.rocket.xor.rocketwash.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Util {

    private const val FORMAT_ZZ = "yyyy-MM-dd'T'HH:mm:ssXXX"

    /**
     * ISO 8601 with the device's offset, for example "2026-12-18T00:00:00+03:00" ("Z" in UTC).
     */
    @JvmStatic
    fun dateToZZ(date: Date): String = SimpleDateFormat(FORMAT_ZZ, Locale.US).format(date)
}
