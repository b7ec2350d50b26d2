// A stand-in for the car-wash booking API server, in memory, for tests and the local start.
package wash.standin

import com.google.gson.*
import com.sun.net.httpserver.*
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.SecureRandom
import java.time.*
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.xml.parsers.DocumentBuilderFactory

/** catalogue.json as Gson reads it (every field present in the file); makes and service groups are served as they are. */
class Catalogue(
    val organization: Organization, val car_makes: List<Make>, val service_groups: List<Group>,
    val washes: List<Wash>, val profiles: List<SampleProfile>
) {
    class Organization(
        val name: String, val description: String?, val recomendations: String?,
        val telegram_bot: String, val time_zone: String, val review_scale_id: Int
    )
    class Model(val id: Long, val name: String)
    class Make(val id: Int, val name: String, val car_models: List<Model>)
    class Service(val id: Int, val name: String, val price: Double, val duration: Int, val description: String?)
    class Group(val category: String, val services: List<Service>)
    /** hours: weekday (MONDAY...) to "HH:mm-HH:mm" in the organization's time zone, "24:00" = midnight; a day left out is closed. */
    class Wash(
        val id: Int, val name: String, val address: String?, val latitude: Double,
        val longitude: Double, val phone: String?, val hours: Map<String, String>
    )
    class SampleCar(val make_id: Int, val model_id: Long, val tag: String?)
    class SampleOrder(
        val wash_id: Int, val time_from: String, val services: List<Int>, val paid_bonuses: Double,
        val discount: Double, val stars_count: Int?, val comment: String?
    )
    class SampleProfile(val phone: String, val name: String?, val email: String?, val cars: List<SampleCar>, val orders: List<SampleOrder>)
}

/** Everything the server holds; handlers change it under synchronized(state), tests may read it the same way. */
class StandInState {
    class Car(val id: Long, val make: Catalogue.Make, val model: Catalogue.Model, val tag: String?)
    class Profile(val id: Long, val phone: String, val name: String?, val email: String?, val cars: MutableList<Car> = ArrayList())
    class Session(val id: String, val phone: String, val playerIds: MutableList<String> = ArrayList())
    class Answer(val starsCount: Int, val comment: String?)
    class PendingPin(val pin: String, val until: Instant)
    /** A reservation; once its end has passed it is a completed order of its profile. */
    class Reservation(
        val id: Int, val phone: String, val washId: Int, val start: Instant, val minutes: Int,
        val services: List<Pair<Catalogue.Service, Int>>, val carId: Long?,
        val paidBonuses: Double = 0.0, val discount: Double = 0.0, var answer: Answer? = null
    ) {
        val end: Instant get() = start.plusSeconds(minutes * 60L)
        val price: Double get() = services.sumOf { it.first.price * it.second }
    }

    val profiles = LinkedHashMap<String, Profile>()   // by phone digits
    val sessions = LinkedHashMap<String, Session>()   // by session id
    val pins = LinkedHashMap<String, PendingPin>()    // by phone digits
    val reservations = ArrayList<Reservation>()
}

class ApiError(val code: Int, message: String) : RuntimeException(message)

class ApiStandInServer(private val signToken: String, apiSecret: String, apiIv: String, private val organizationId: Int) {
    private val aesKey = SecretKeySpec(apiSecret.toByteArray(Charsets.UTF_8), "AES")
    private val aesIv = IvParameterSpec(apiIv.toByteArray(Charsets.UTF_8))
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private var nextId = 1L
    private var server: HttpsServer? = null
    val catalogue: Catalogue = loadCatalogue()
    private val zone: ZoneId = ZoneId.of(catalogue.organization.time_zone)
    val state = StandInState()

    /** The port listened on (for start(0)), -1 when stopped. */
    val port: Int get() = server?.address?.port ?: -1

    init {
        for (sp in catalogue.profiles) {
            val p = StandInState.Profile(nextId++, digits(sp.phone), sp.name, sp.email)
            sp.cars.forEach { c -> val make = make(c.make_id); p.cars += StandInState.Car(nextId++, make, model(make, c.model_id), c.tag) }
            state.profiles[p.phone] = p
            for (o in sp.orders) {
                val items = o.services.map { service(it) to 1 }
                state.reservations += StandInState.Reservation(
                    (nextId++).toInt(), p.phone, wash(o.wash_id).id, OffsetDateTime.parse(o.time_from).toInstant(),
                    items.sumOf { it.first.duration }, items, p.cars.firstOrNull()?.id, o.paid_bonuses, o.discount,
                    o.stars_count?.let { StandInState.Answer(it, o.comment) })
            }
        }
    }

    fun start(port: Int) {
        val password = "changeit".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        File(System.getProperty("stub.keystore", "target/stub-tls/server.p12")).inputStream().use { keyStore.load(it, password) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
        val ssl = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            createContext("/") { handle(it) }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The pin waiting for the phone (digits, '+' ignored), null when none is pending. */
    fun pendingPin(phone: String): String? = synchronized(state) {
        state.pins[digits(phone)]?.takeIf { it.until.isAfter(Instant.now()) }?.pin
    }

    // ---- plumbing

    private class Reply(val code: Int, val body: String, val type: String = "application/json; charset=utf-8")

    private class Call(val method: String, val path: String, val query: Map<String, String>, val session: String?, val body: String) {
        val json: JsonObject by lazy {
            try { JsonParser.parseString(body).asJsonObject } catch (e: Exception) { throw ApiError(400, "a JSON object body is required") }
        }
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val rawQuery = ex.requestURI.rawQuery ?: ""
            // only %XX is decoded: a literal '+' stays '+' (the app sends the Base64 token of time_utc unencoded)
            val query = rawQuery.split('&').filter { it.isNotEmpty() }.associate {
                val (k, v) = (it.split('=', limit = 2) + "").take(2)
                decode(k) to decode(v)
            }
            val path = ex.requestURI.path
            if (!path.startsWith(PREFIX)) throw ApiError(404, "no such endpoint: $path")
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val call = Call(ex.requestMethod, path.removePrefix(PREFIX).trimEnd('/'), query, ex.requestHeaders.getFirst(HEADER_SESSION), body)
            synchronized(state) { route(call) }
        } catch (e: ApiError) {
            error(e.code, e.message ?: "error")
        } catch (e: Exception) {
            val bad = e is JsonParseException || e is IllegalStateException || e is UnsupportedOperationException
            if (!bad) e.printStackTrace()
            error(if (bad) 400 else 500, e.toString())
        }
        println("stand-in: ${ex.requestMethod} ${ex.requestURI.path} -> ${reply.code}")
        val bytes = reply.body.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun decode(s: String) = URLDecoder.decode(s.replace("+", "%2B"), Charsets.UTF_8)

    private fun ok(data: Any?, extra: Map<String, Any?> = emptyMap()) =
        Reply(200, gson.toJson(linkedMapOf("status" to "success", "data" to data) + extra))

    private fun error(code: Int, text: String) =
        Reply(code, gson.toJson(mapOf("status" to "error", "data" to mapOf("result" to text))))

    private fun route(c: Call): Reply {
        val id = c.path.split('/').getOrNull(1)?.toIntOrNull()
        val org = c.query["organization_id"]
        return when (c.method + " " + c.path.replaceFirst(Regex("^service_locations/[^/]+"), "service_locations/{id}")) {
            "GET session/time_utc" -> timeUtc(c)
            "POST session/request_pin" -> requestPin(c)
            "POST session/sign_in_mobile_user" -> signIn(c)
            "GET tg_bot/get_url_qr_auth_client" -> telegram(c)
            "POST cars" -> addCar(c)
            "POST one_signal/register_device" -> registerDevice(c)
            "GET mobile/info" -> checkOrganization(org, true).let {
                ok(mapOf("description" to catalogue.organization.description, "recomendations" to catalogue.organization.recomendations))
            }
            "GET profile" -> ok(profileJson(profile(c)))
            "GET car_makes" -> ok(catalogue.car_makes)
            "GET service_locations" -> checkOrganization(org).let { ok(catalogue.washes.map { washJson(it) }) }
            "GET service_locations/{id}" -> ok(washJson(wash(id)))
            "GET service_locations/{id}/services" -> wash(id).let { ok(catalogue.service_groups) }
            "GET service_locations/{id}/available_times" -> availableTimes(c, wash(id))
            "POST reservations" -> reserve(c)
            "GET reservations/completed" -> completed(c)
            "POST answers" -> answer(c)
            else -> throw ApiError(404, "no such endpoint: ${c.method} ${c.path}")
        }
    }

    // ---- lookups and checks

    private fun digits(s: String?) = s?.filter { it.isDigit() } ?: ""
    private fun make(id: Int?) = catalogue.car_makes.find { it.id == id } ?: throw ApiError(422, "unknown car make $id")
    private fun model(make: Catalogue.Make, id: Long?) =
        make.car_models.find { it.id == id } ?: throw ApiError(422, "${make.name} has no model $id")
    private fun service(id: Int?) =
        catalogue.service_groups.flatMap { it.services }.find { it.id == id } ?: throw ApiError(422, "unknown service $id")
    private fun wash(id: Int?) = catalogue.washes.find { it.id == id } ?: throw ApiError(404, "no service location $id")

    private fun checkOrganization(value: String?, required: Boolean = false) {
        if (value == null) {
            if (required) throw ApiError(400, "organization id is required")
        } else if (value.toIntOrNull() != organizationId) throw ApiError(400, "unknown organization $value")
    }

    private fun session(c: Call) = state.sessions[c.session ?: ""] ?: throw ApiError(401, "unauthorized")
    private fun profile(c: Call) = state.profiles.getValue(session(c).phone)

    private fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
    private fun JsonObject.int(name: String): Int =
        str(name)?.toIntOrNull() ?: throw ApiError(400, "$name must be a whole number")

    private fun decrypt(token: String?): String? = try {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.DECRYPT_MODE, aesKey, aesIv) }
        String(cipher.doFinal(Base64.getDecoder().decode(token!!.trim().replace(' ', '+'))), Charsets.UTF_8)
    } catch (e: Exception) {
        null
    }

    /** A request token: the encrypted server time, good for 5 minutes either way. */
    private fun checkTimeToken(token: String?) {
        val time = decrypt(token)?.trim('"', ' ')?.let { runCatching { Instant.parse(it) }.getOrNull() }
        if (time == null || Duration.between(time, Instant.now()).abs() > TOKEN_LIFE) throw ApiError(403, "invalid or expired token")
    }

    private fun randomHex(n: Int) = ByteArray(n).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun parseTime(s: String?, name: String): OffsetDateTime =
        runCatching { OffsetDateTime.parse(s!!) }.getOrElse { throw ApiError(400, "$name must be a time like 2026-12-18T09:00:00+03:00") }

    /** Opening and closing of the wash on that day, null when closed. */
    private fun hours(w: Catalogue.Wash, day: LocalDate): Pair<Instant, Instant>? {
        val (open, close) = (w.hours[day.dayOfWeek.name] ?: return null).split('-').map { it.trim() }
        fun at(t: String) = if (t == "24:00") day.plusDays(1).atStartOfDay(zone) else day.atTime(LocalTime.parse(t)).atZone(zone)
        return at(open).toInstant() to at(close).toInstant()
    }

    /** [start, start + minutes) is in the future, within opening hours (running on into the next day's if they join)
     *  and overlaps no reservation of the wash. */
    private fun isFree(w: Catalogue.Wash, start: Instant, minutes: Int): Boolean {
        val end = start.plusSeconds(minutes * 60L)
        var t = start
        while (t.isBefore(end)) {
            val (open, close) = hours(w, t.atZone(zone).toLocalDate()) ?: return false
            if (t.isBefore(open) || !t.isBefore(close)) return false
            t = close
        }
        return start.isAfter(Instant.now()) && state.reservations.none { it.washId == w.id && it.start.isBefore(end) && start.isBefore(it.end) }
    }

    // ---- JSON shapes

    private fun format(t: Instant, offset: ZoneOffset): String = TIME_FORMAT.format(t.atOffset(offset))
    private fun local(t: Instant) = format(t, zone.rules.getOffset(t))

    private fun washJson(w: Catalogue.Wash) = linkedMapOf(
        "id" to w.id, "organization_id" to organizationId, "name" to w.name, "address" to w.address,
        "latitude" to w.latitude, "longitude" to w.longitude, "phone" to w.phone
    )

    private fun carJson(c: StandInState.Car) = linkedMapOf(
        "id" to c.id, "car_make" to mapOf("id" to c.make.id, "name" to c.make.name),
        "car_model" to mapOf("id" to c.model.id, "name" to c.model.name), "tag" to c.tag
    )

    private fun profileJson(p: StandInState.Profile) = linkedMapOf(
        "id" to p.id, "name" to p.name, "phone" to p.phone, "email" to p.email, "cars_attributes" to p.cars.map { carJson(it) }
    )

    private fun orderJson(r: StandInState.Reservation) = linkedMapOf(
        "id" to r.id, "organization_id" to organizationId, "service_location_name" to wash(r.washId).name,
        "time_from" to local(r.start), "services" to r.services.map { it.first.name }, "price" to r.price,
        "paid_bonuses" to r.paidBonuses, "discount" to r.discount,
        "answer" to r.answer?.let { mapOf("stars_count" to it.starsCount, "comment" to it.comment, "review_scale_id" to catalogue.organization.review_scale_id) }
    )

    // ---- endpoints

    private fun timeUtc(c: Call): Reply {
        if (decrypt(c.query["token"]) != signToken) throw ApiError(403, "invalid sign token")
        return Reply(200, Instant.now().truncatedTo(ChronoUnit.SECONDS).toString(), "text/plain; charset=utf-8")
    }

    private fun requestPin(c: Call): Reply {
        val phone = digits(c.json.str("phone"))
        checkOrganization(c.json.str("organization_id"))
        checkTimeToken(c.json.str("token"))
        if (phone.length !in 10..15) throw ApiError(422, "invalid phone number")
        if (pendingPin(phone) != null) return error(201, "PIN code already requested, wait for the SMS")
        val pin = "%04d".format(random.nextInt(10_000))
        state.pins[phone] = StandInState.PendingPin(pin, Instant.now().plus(PIN_LIFE))
        println("PIN for $phone: $pin")
        return ok(mapOf("result" to "sent"))
    }

    private fun signIn(c: Call): Reply {
        val phone = digits(c.query["phone"])
        checkTimeToken(c.query["token"])
        val pin = pendingPin(phone)
        if (pin == null || pin != c.query["pin"]) throw ApiError(422, "wrong PIN code")
        state.pins.remove(phone)
        val profile = state.profiles.getOrPut(phone) { StandInState.Profile(nextId++, phone, null, null) }
        val session = StandInState.Session(randomHex(16), phone)
        state.sessions[session.id] = session
        return ok(linkedMapOf("session_id" to session.id, "profile" to profileJson(profile)))
    }

    private fun telegram(c: Call): Reply {
        checkOrganization(c.query["org_id"], true)
        val bot = catalogue.organization.telegram_bot
        val code = randomHex(8)
        return ok(mapOf("url" to "https://t.me/$bot?start=$code", "qr_code" to "tg://resolve?domain=$bot&start=$code"))
    }

    private fun addCar(c: Call): Reply {
        val profile = profile(c)
        val make = make(c.query["car_make_id"]?.toIntOrNull())
        val model = model(make, c.query["car_model_id"]?.toLongOrNull())
        val car = StandInState.Car(nextId++, make, model, c.query["tag"]?.trim()?.ifEmpty { null })
        profile.cars += car
        return ok(carJson(car))
    }

    private fun registerDevice(c: Call): Reply {
        val session = session(c)
        checkOrganization(c.query["organization_id"])
        if (c.query["app_id"].isNullOrBlank()) throw ApiError(400, "app_id is required")
        val player = c.query["player_id"]?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "player_id is required")
        if (player !in session.playerIds) session.playerIds += player
        return ok(mapOf("result" to "registered"))
    }

    private fun availableTimes(c: Call, w: Catalogue.Wash): Reply {
        checkOrganization(c.query["organization_id"])
        val from = parseTime(c.query["time_from"], "time_from").truncatedTo(ChronoUnit.MINUTES) // the app keeps the seconds
        val to = parseTime(c.query["time_to"], "time_to")
        val minutes = c.query["duration"]?.toIntOrNull()?.takeIf { it > 0 } ?: throw ApiError(400, "duration must be a positive number of minutes")
        val times = ArrayList<String>()
        var day = from.atZoneSameInstant(zone).toLocalDate()
        val lastDay = to.atZoneSameInstant(zone).toLocalDate()
        while (!day.isAfter(lastDay)) {
            val (open, close) = hours(w, day) ?: (Instant.EPOCH to Instant.EPOCH)
            var start = open
            while (start.isBefore(close)) {
                if (!start.isBefore(from.toInstant()) && !start.isAfter(to.toInstant()) && isFree(w, start, minutes)) {
                    times += format(start, from.offset)
                }
                start = start.plusSeconds(SLOT_MINUTES * 60L)
            }
            day = day.plusDays(1)
        }
        return ok(times)
    }

    private fun reserve(c: Call): Reply {
        val profile = profile(c)
        val b = c.json
        val w = wash(b.int("service_location_id"))
        checkOrganization(b.str("organization_id"))
        val from = parseTime(b.str("time_from"), "time_from")
        // the app sends services as a JSON string; an array is taken as well
        val list = b.get("services")?.let { if (it.isJsonPrimitive) JsonParser.parseString(it.asString) else it }
        val items = (list as? JsonArray ?: throw ApiError(400, "services must be a list")).map { it.asJsonObject }.map {
            service(it.int("id")) to (it.str("count")?.toIntOrNull() ?: 1).coerceAtLeast(1)
        }
        if (items.isEmpty()) throw ApiError(422, "no services chosen")
        val minutes = items.sumOf { it.first.duration * it.second }.coerceAtLeast(1)
        if (!isFree(w, from.toInstant(), minutes)) throw ApiError(422, "the time ${b.str("time_from")} is not available")
        val r = StandInState.Reservation((nextId++).toInt(), profile.phone, w.id, from.toInstant(), minutes, items, b.str("car_id")?.toLongOrNull())
        state.reservations += r
        return ok(linkedMapOf(
            "id" to r.id, "service_location_id" to w.id, "car_id" to r.carId, "time_from" to format(r.start, from.offset),
            "time_to" to format(r.end, from.offset), "duration" to minutes, "price" to r.price,
            "services" to items.map { (s, n) -> linkedMapOf("id" to s.id, "name" to s.name, "price" to s.price, "duration" to s.duration, "count" to n) }
        ))
    }

    private fun completed(c: Call): Reply {
        val profile = profile(c)
        checkOrganization(c.query["organization_id"])
        val now = Instant.now()
        val orders = state.reservations.filter { it.phone == profile.phone && !it.end.isAfter(now) }.sortedByDescending { it.start }
        return ok(orders.map { orderJson(it) }, linkedMapOf(
            "total_count" to orders.size, "total_paid_with_bonuses" to orders.sumOf { it.paidBonuses },
            "total_discount_received" to orders.sumOf { it.discount }
        ))
    }

    private fun answer(c: Call): Reply {
        val profile = profile(c)
        val b = c.json
        checkOrganization(b.str("organization_id"))
        if (b.str("scope") != "reservation") throw ApiError(422, "scope must be reservation")
        val stars = b.int("stars_count")
        if (stars !in 1..5) throw ApiError(422, "stars_count must be 1 to 5")
        val id = b.int("reservation_id")
        val r = state.reservations.find { it.id == id && it.phone == profile.phone } ?: throw ApiError(404, "no order $id")
        if (r.end.isAfter(Instant.now())) throw ApiError(422, "order $id is not completed yet")
        r.answer = StandInState.Answer(stars, b.str("comment"))
        return ok(orderJson(r))
    }

    private fun loadCatalogue(): Catalogue {
        val stream = javaClass.classLoader.getResourceAsStream("catalogue.json") ?: File("stubs/server/catalogue.json").inputStream()
        return stream.reader(Charsets.UTF_8).use { gson.fromJson(it, Catalogue::class.java) }
    }

    companion object {
        const val PREFIX = "/api/v1/"
        const val HEADER_SESSION = "X-Draveren-Session-Id"
        const val SLOT_MINUTES = 30
        val TOKEN_LIFE: Duration = Duration.ofMinutes(5)
        val PIN_LIFE: Duration = Duration.ofMinutes(5)
        val TIME_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")

        /** The string and integer values of an Android values file, by name. */
        fun readSettings(file: File): Map<String, String> {
            val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
            val nodes = doc.documentElement.childNodes
            return (0 until nodes.length).map { nodes.item(it) }.filterIsInstance<org.w3c.dom.Element>()
                .associate { it.getAttribute("name") to it.textContent.trim() }
        }

        /** Usage: [port, default 18443] [settings.xml, default src/main/res/values/settings.xml]; run from the project root. */
        @JvmStatic
        fun main(args: Array<String>) {
            val settings = readSettings(File(args.getOrNull(1) ?: "src/main/res/values/settings.xml"))
            val server = ApiStandInServer(
                settings.getValue("api_sign_token"), settings.getValue("api_secret"), settings.getValue("api_iv"),
                settings.getValue("organization_id").toInt()
            )
            server.start(args.getOrNull(0)?.toInt() ?: 18443)
            Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
            println("API stand-in at https://localhost:${server.port}$PREFIX")
            Thread.currentThread().join()
        }
    }
}
