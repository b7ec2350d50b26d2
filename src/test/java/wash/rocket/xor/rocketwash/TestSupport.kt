package wash.rocket.xor.rocketwash

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import kotlinx.coroutines.runBlocking
import me.draveren.client.data.api.mapper.ApiMapper
import me.rocketsoft.draveren.individual.base.R
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import wash.rocket.xor.rocketwash.business.interactors.login.LoginInteractorImpl
import wash.rocket.xor.rocketwash.business.interactors.login.PinCodeTimerTask
import wash.rocket.xor.rocketwash.business.providers.AppProviderImpl
import wash.rocket.xor.rocketwash.business.repositories.session.SessionRepositoryImpl
import wash.rocket.xor.rocketwash.business.repositories.user.UserRepositoryImpl
import wash.rocket.xor.rocketwash.di.ComponentProvider
import wash.rocket.xor.rocketwash.model.User
import wash.standin.ApiStandInServer

/**
 * Runs the main looper, delayed tasks included, until [done] holds; the app's IO work runs on real
 * threads in between.
 */
fun pumpUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for the app" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
    }
}

fun app(): Application = ApplicationProvider.getApplicationContext()

/**
 * Robolectric keeps statics between tests while it makes a new Application for each: the cached
 * subcomponents of ComponentProvider would still hold the previous test's Preferences.
 */
fun resetSubcomponents() {
    listOf(ComponentProvider.Login, ComponentProvider.AddCar, ComponentProvider.Main).forEach { holder ->
        holder.javaClass.declaredFields.filter { it.name.endsWith("SubComponent") }
            .forEach { it.isAccessible = true; it.set(holder, null) }
    }
}

/** The API stand-in on the settings' base URL for one test; its subcomponents start anew too. */
class StandIn : ExternalResource() {
    lateinit var server: ApiStandInServer

    override fun before() {
        resetSubcomponents()
        val app = app()
        server = ApiStandInServer(app.getString(R.string.api_sign_token), app.getString(R.string.api_secret),
            app.getString(R.string.api_iv), app.resources.getInteger(R.integer.organization_id))
        server.start(java.net.URI(app.getString(R.string.api_base_url)).port)
    }

    override fun after() = server.stop()

    /** Signs [phone] in through the app's own login code, leaving its session and user in the preferences. */
    fun signIn(phone: String): User {
        val component = ComponentProvider.getAppComponent()
        val session = SessionRepositoryImpl(component.preferences)
        val users = UserRepositoryImpl(component.api, ApiMapper(), AppProviderImpl(app()), session)
        val login = LoginInteractorImpl(session, users, AppProviderImpl(app()),
            io.michaelrocks.libphonenumber.android.PhoneNumberUtil.createInstance(app()), PinCodeTimerTask(), component.preferences)
        return runBlocking {
            login.requestPinCode(phone, "RU")
            login.login(phone, "RU", server.pendingPin(phone)!!)
        }
    }
}
