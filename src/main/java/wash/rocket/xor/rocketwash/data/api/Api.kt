/*
 * Declares the Retrofit endpoints for phone-and-PIN sign-in, requesting a PIN, fetching a Telegram
 * QR link for an organization, adding a car and registering a push device. Each call returns a
 * Deferred that the caller awaits. Wrapping the body in Response lets the caller read the HTTP
 * status and error body as well as the parsed data. The car and device calls also carry a session
 * id in the HEADER_SESSION header.
 */
package wash.rocket.xor.rocketwash.data.api

import kotlinx.coroutines.Deferred

import me.draveren.client.data.dto.CarsAttributes
import me.draveren.client.data.dto.sign_in.LoginData
import me.draveren.client.data.dto.sign_in.TelegramResponse
import me.draveren.client.data.responses.BaseResponse
import me.draveren.client.data.responses.ResetPinCodeResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

import wash.rocket.xor.rocketwash.data.api.request.PinCodeRequest

interface Api {

   /**
    * Phone, PIN and token go in the URL query string, so this POST sends no body.
    */
   @POST("session/sign_in_mobile_user")
    fun signIn(
       @Query("phone") phone: String,
       @Query("pin") pin: String,
       @Query("token") token: String
    ): Deferred<Response<BaseResponse<LoginData>>>

    @POST("session/request_pin")
    fun requestPinCode(@Body requestPinCodeRequest: PinCodeRequest): Deferred<Response<ResetPinCodeResponse>>

    @GET("tg_bot/get_url_qr_auth_client")
    fun registerViaTelegramByOrgId(@Query("org_id") organizationId: Long):
            Deferred<Response<BaseResponse<TelegramResponse>>>

    /**
     * Cars
     */

    @POST("cars")
    fun addCar(
        @Header(HEADER_SESSION) session: String,
        @Query("car_make_id") brandId: String,
        @Query("car_model_id") modelId: String,
        @Query("tag") carNumber: String
    ):
            Deferred<Response<BaseResponse<CarsAttributes>>>


    /**
     * Retrofit leaves a null organizationId out of the query string.
     */
    @POST("one_signal/register_device")
    fun registerDevice(
        @Header(HEADER_SESSION) sessionId: String,
        @Query("app_id") appId: String,
        @Query("player_id") playerId: String,
        @Query("organization_id") organizationId: Int?
    ): Deferred<Response<BaseResponse<Any>>>

    companion object {
        const val HEADER_SESSION = "X-Draveren-Session-Id"
    }
}
