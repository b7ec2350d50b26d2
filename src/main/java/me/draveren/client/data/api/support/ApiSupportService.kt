/*
 * Declares the Retrofit endpoints of the support API, relative to the Retrofit base URL. Each
 * method returns Deferred<Response<…>> through the coroutine call adapter. A non-2xx status
 * therefore completes normally as a Response, and ApiMapper decides what counts as failure. Most
 * calls send the session as the HEADER_SESSION header. getCars and getMobileInfo send a token
 * query value instead.
 */
package me.draveren.client.data.api.support

import kotlinx.coroutines.Deferred

import me.draveren.client.data.dto.ChoiceServiceResult
import me.draveren.client.data.dto.HistoryCompletableResult
import me.draveren.client.data.dto.MobileInfo
import me.draveren.client.data.dto.OrderCompleted
import me.draveren.client.data.dto.WashService
import me.draveren.client.data.requests.AnswerRequest
import me.draveren.client.data.requests.ReservationRequest
import me.draveren.client.data.responses.AvailableTimesResponse
import me.draveren.client.data.responses.BaseResponse
import me.draveren.client.data.responses.CarsMakesResponse
import me.draveren.client.data.responses.EmptyUserResponse
import me.draveren.client.data.responses.ReservationResponse
import me.draveren.client.data.responses.ServiceLocationResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import wash.rocket.xor.rocketwash.data.api.Api.Companion.HEADER_SESSION

/**
 * The calls ApiSupportImpl makes. Retrofit leaves out a null header or query value, so a null
 * session id sends no session header.
 */
interface ApiSupportService {

    /**
     * The token is a query value, so it becomes part of the request URL.
     */
    @GET("mobile/info")
    fun getMobileInfo(
        @Query("organization_id") organizationId: Int?,
        @Query("token") token: String
    ): Deferred<Response<BaseResponse<MobileInfo>>>

    /**
     * Returns the profile of whichever session the header names.
     */
    @GET("profile")
    fun getProfile(
        @Header(HEADER_SESSION) sessionId: String?,
        @Query("organization_id") organizationId: Int?
    ): Deferred<Response<EmptyUserResponse>>

    /**
     * This is the only endpoint with neither a session nor an organization_id.
     */
    @GET("car_makes")
    fun getCars(@Query("token") token: String): Deferred<Response<CarsMakesResponse>>

    /**
     * The list comes wrapped in BaseResponse, and ApiSupportImpl takes out its data.
     */
    @GET("service_locations")
    fun getWashServices(
        @Header(HEADER_SESSION) sessionId: String?,
        @Query("organization_id") organizationId: Int?
    ): Deferred<Response<BaseResponse<List<WashService>>>>

    /**
     * Retrofit replaces {id} with the given id.
     */
    @GET("service_locations/{id}")
    fun getServiceLocation(
        @Header(HEADER_SESSION) sessionId: String?,
        @Path("id") id: Int,
        @Query("organization_id") organizationId: Int
    ): Deferred<Response<ServiceLocationResponse>>

    /**
     * This uses the same {id} location path as getServiceLocation, with "/services" added.
     */
    @GET("service_locations/{id}/services")
    fun getChoiceServices(
        @Header(HEADER_SESSION) sessionId: String?,
        @Path("id") washServiceId: Int,
        @Query("organization_id") organizationId: Int
    ): Deferred<Response<ChoiceServiceResult>>

    /**
     * Sends the three window values as query parameters next to the path id.
     */
    @GET("service_locations/{id}/available_times")
    fun getAvailableTimes(
        @Header(HEADER_SESSION) sessionId: String?,
        @Path("id") id: Int,
        @Query("organization_id") organizationId: Int,
        @Query("time_from") timeFrom: String,
        @Query("time_to") timeTo: String,
        @Query("duration") duration: Int
    ): Deferred<Response<AvailableTimesResponse>>

    /**
     * GsonConverterFactory serializes the request as the JSON body. No organization_id is sent.
     */
    @POST("reservations")
    fun reserve(
        @Header(HEADER_SESSION) sessionId: String?,
        @Body request: ReservationRequest
    ): Deferred<Response<ReservationResponse>>

    /**
     * organization_id may be null, in which case the query leaves it out.
     */
    @GET("reservations/completed")
    fun getHistoryCompletable(
        @Header(HEADER_SESSION) sessionId: String?,
        @Query("organization_id") organizationId: Int?
    ): Deferred<Response<HistoryCompletableResult>>

    /**
     * GsonConverterFactory serializes the answer as the JSON body.
     */
    @POST("answers")
    fun sendAnswer(
        @Header(HEADER_SESSION) sessionId: String?,
        @Body request: AnswerRequest
    ): Deferred<Response<BaseResponse<OrderCompleted>>>
}
