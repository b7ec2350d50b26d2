package me.draveren.client.data.api.mapper

import com.google.gson.Gson
import me.draveren.client.data.dto.base.BaseData
import me.draveren.client.data.exceptions.ApiResponseException
import me.draveren.client.data.exceptions.UnauthorizedException
import me.draveren.client.data.responses.BaseResponse
import me.draveren.client.utils.log
import retrofit2.Response
import java.net.HttpURLConnection

class ApiMapper {

    /**
     * Returns the body only when it reports success. Every other outcome throws, carrying the
     * server's result text where one exists.
     */
    fun <T : BaseResponse<*>> mapResponse(response: Response<T>): T {
        log(this, "method: ${response.raw().request().method()} url: ${response.raw().request().url()}")
        val data = response.body()
        if (data != null && data.isSuccess) {
            return data
        }
        // A failed body with a BaseData payload is reported before the 401 check, so its message
        // wins over UnauthorizedException.
        if (data?.data is BaseData) {
            throw ApiResponseException(response.code(), (data.data as BaseData).result)
        }
        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) throw UnauthorizedException()

        val errorBodyJson = response.errorBody()?.string()
        val errorBody = errorBodyJson?.let { runCatching { Gson().fromJson(it, BaseResponse::class.java) }.getOrNull() }
        // The message is the error body's data.result (Gson reads data as a map); without a usable
        // error body it is the status code plus HTTP reason, such as "404 Not Found".
        val result = (errorBody?.data as? Map<*, *>)?.get("result") as? String
            ?: "${response.code()} ${response.raw().message()}"
        throw ApiResponseException(response.code(), result)
    }
}
