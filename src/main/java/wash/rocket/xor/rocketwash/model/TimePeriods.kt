package wash.rocket.xor.rocketwash.model

/**
 * A free start time of a wash, as the server gives it (ISO 8601 with offset, for example
 * "2026-12-18T09:00:00+03:00").
 */
class TimePeriods {
    var time_from: String? = null
    var time_from_no_time_zone: String? = null
}
