/*
 * Checks how ApiMapper turns responses from the StandIn server into results or exceptions, using
 * the app's API and a UserRepositoryImpl built from the app component. The cases covered are a
 * successful body, a repeated PIN request answered with code 201 and a message, an unknown session
 * giving UnauthorizedException, an error with a parsed body, and a bare HTTP error without one.
 */
package wash.rocket.xor.rocketwash

import kotlinx.coroutines.runBlocking
import me.draveren.client.data.api.mapper.ApiMapper
import me.draveren.client.data.exceptions.ApiResponseException
import me.draveren.client.data.exceptions.UnauthorizedException
import me.draveren.client.data.responses.BaseResponse
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response
import wash.rocket.xor.rocketwash.business.providers.AppProviderImpl
import wash.rocket.xor.rocketwash.business.repositories.user.UserRepositoryImpl
import wash.rocket.xor.rocketwash.di.ComponentProvider

@RunWith(RobolectricTestRunner::class)
class ApiMapperTest {

    @get:Rule
    val standIn = StandIn()

    /**
     * Runs the call and returns what it threw; the !! fails the test if the call succeeded.
     */
    private fun failure(call: suspend () -> Any): Throwable = runBlocking { runCatching { call() }.exceptionOrNull()!! }

    @Test
    fun mapsSuccessFailedBodyUnauthorizedAndErrorBody() {
        val component = ComponentProvider.getAppComponent()
        val api = component.api
        val mapper = ApiMapper()
        val users = UserRepositoryImpl(api, mapper, AppProviderImpl(app()), component.getSessionRepository())

        val telegram = runBlocking { mapper.mapResponse(api.registerViaTelegramByOrgId(1).await()) }
        assertTrue(telegram.data.url!!.startsWith("https://t.me/"))

        // The first request is expected to succeed, so the repeat below meets the pending-PIN
        // answer.
        runBlocking { users.sendPinCode("+79001234567", 1) }
        val pending = failure { users.sendPinCode("+79001234567", 1) } as ApiResponseException
        assertEquals(201 to "PIN code already requested, wait for the SMS", pending.code to pending.message)

        assertTrue(failure { mapper.mapResponse(api.addCar("no-such-session", "1", "101", "").await()) } is UnauthorizedException)

        val unknown = failure { mapper.mapResponse(api.registerViaTelegramByOrgId(99).await()) } as ApiResponseException
        assertEquals(400 to "unknown organization 99", unknown.code to unknown.message)

        val bare = failure { mapper.mapResponse(Response.error<BaseResponse<Any>>(502, ResponseBody.create(null, "Bad gateway"))) }
        // With a body the mapper cannot parse, the message is the HTTP code followed by the
        // Retrofit response message, which Response.error sets to "Response.error()".
        assertEquals("502 Response.error()", bare.message)
    }
}
