/*
 * Wraps the Retrofit calls of ApiSupportService in callback methods for the UI. Each public method
 * hands launchCall two lambdas: one that starts the request, and one that picks the result. The
 * picker either passes the whole response on or takes out its data. launchCall awaits the Deferred
 * on the IO dispatcher and passes the Response through apiMapper.mapResponse, then applies the
 * picker. It returns to the main thread to call onSuccess, or calls onError if any of these steps
 * throws. The companion holds process-wide settings that must be filled before the first call.
 */
package me.draveren.client.data.api.support

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.draveren.client.data.api.mapper.ApiMapper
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

/**
 * Callback front of ApiSupportService. Every callback runs on the main thread; onError gets what
 * the request or ApiMapper threw (ApiResponseException, UnauthorizedException, IOException...).
 */
class ApiSupportImpl(private val service: ApiSupportService, private val apiMapper: ApiMapper) {

    /**
     * SupervisorJob keeps one failed coroutine from cancelling this scope or the other calls still
     * running in it. Dispatchers.Main makes each launched body start on the main thread, which is
     * where both callbacks run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Sends the token as a query value rather than a session header. The whole CarsMakesResponse
     * is passed on, so callers can use getDataByBrandId.
     */
    fun getCars(token: String, onSuccess: (CarsMakesResponse?) -> Unit, onError: (Throwable) -> Unit) =
        launchCall({ service.getCars(token) }, { it }, onSuccess, onError)

    /**
     * The picker unwraps data, so the callback receives the MobileInfo alone, without the status.
     */
    fun getMobileInfo(organizationId: Int?, token: String, onSuccess: (MobileInfo) -> Unit, onError: (Throwable) -> Unit) =
        launchCall({ service.getMobileInfo(organizationId, token) }, { it.data }, onSuccess, onError)

    /**
     * Passes the whole EmptyUserResponse on unchanged.
     */
    fun getProfile(sessionId: String?, organizationId: Int?, onSuccess: (EmptyUserResponse) -> Unit, onError: (Throwable) -> Unit) =
        launchCall({ service.getProfile(sessionId, organizationId) }, { it }, onSuccess, onError)

    /**
     * The whole result is kept so that the totals reach the callback together with the list.
     */
    fun getHistoryCompletable(sessionId: String?, organizationId: Int?,
                              onSuccess: (HistoryCompletableResult) -> Unit, onError: (Throwable) -> Unit) =
        launchCall({ service.getHistoryCompletable(sessionId, organizationId) }, { it }, onSuccess, onError)

    /**
     * Delegates to service.getServiceLocation for location id, and passes the whole response on.
     */
    fun getAvailableServiceLocation(sessionId: String?, id: Int, organizationId: Int,
                                    onSuccess: (ServiceLocationResponse) -> Unit, onError: (Throwable) -> Unit) =
        launchCall({ service.getServiceLocation(sessionId, id, organizationId) }, { it }, onSuccess, onError)

    /**
     * timeFrom and timeTo are forwarded as the caller wrote them, with no parsing or reformatting.
     */
    fun getAvailableTimes(sessionId: String?, id: Int, organizationId: Int, timeFrom: String, timeTo: String, duration: Int,
                          onSuccess: (AvailableTimesResponse?) -> Unit, onError: (Throwable) -> Unit) =
        launchCall({ service.getAvailableTimes(sessionId, id, organizationId, timeFrom, timeTo, duration) }, { it }, onSuccess, onError)

    /**
     * The picker unwraps data, so the callback receives only the list of locations.
     */
    fun getWashServices(sessionId: String?, organizationId: Int?, onSuccess: (List<WashService>) -> Unit, onError: (Throwable) -> Unit) =
        launchCall({ service.getWashServices(sessionId, organizationId) }, { it.data }, onSuccess, onError)

    /**
     * washServiceId fills the {id} path segment of the services URL.
     */
    fun getChoiceServices(sessionId: String?, washServiceId: Int, organizationId: Int,
                          onSuccess: (ChoiceServiceResult) -> Unit, onError: (Throwable) -> Unit) =
        launchCall({ service.getChoiceServices(sessionId, washServiceId, organizationId) }, { it }, onSuccess, onError)

    /**
     * The request is sent as the POST body. The callback gets the whole response, with the created
     * Reservation in its data.
     */
    fun reserve(sessionId: String?, request: ReservationRequest, onSuccess: (ReservationResponse) -> Unit, onError: (Throwable) -> Unit) =
        launchCall({ service.reserve(sessionId, request) }, { it }, onSuccess, onError)

    /**
     * The picker unwraps data, so the callback receives the OrderCompleted alone.
     */
    fun sendAnswer(sessionId: String?, request: AnswerRequest, onSuccess: (OrderCompleted) -> Unit, onError: (Throwable) -> Unit) =
        launchCall({ service.sendAnswer(sessionId, request) }, { it.data }, onSuccess, onError)

    /**
     * Starts the call and maps it off the main thread, then hands the result to onSuccess on the
     * main thread. Only failures of the call and the mapping reach onError; an exception thrown by
     * onSuccess itself is not caught here.
     */
    private fun <T : BaseResponse<*>, R> launchCall(call: () -> Deferred<Response<T>>, map: (T) -> R,
                                                    onSuccess: (R) -> Unit, onError: (Throwable) -> Unit) {
        // The coroutine starts on Main because of the scope's dispatcher. Nothing here cancels it,
        // so it runs to the end even if the caller's screen is gone.
        scope.launch {
            // result is the value of the try expression. Because the catch branch leaves the
            // coroutine, any code after this point sees only a mapped result.
            val result = try {
                // call() is invoked inside the IO context, so building and starting the request
                // also happen off the main thread. The order is await, then apiMapper.mapResponse,
                // then the picker.
                withContext(Dispatchers.IO) { map(apiMapper.mapResponse(call().await())) }
            } catch (e: Exception) {
                // Only Exception subclasses land here, not Errors, and this line runs on the main
                // thread.
                onError(e)
                // Ends the coroutine, because the try expression has no value to assign after a
                // failure.
                return@launch
            }
            // withContext has already returned to Main, so onSuccess runs on the main thread.
            onSuccess(result)
        }
    }

    /**
     * These are plain vars shared by all instances in the process.
     */
    companion object {
        // Set by the Application from the settings before any call; BASE_URL ends in "/".
        var TOKEN: String = ""
        var SIGN_TOKEN: String = ""
        /**
         * Retrofit requires a base URL that ends in a slash, and the relative paths in
         * ApiSupportService are resolved against it.
         */
        var BASE_URL: String = ""
    }
}
