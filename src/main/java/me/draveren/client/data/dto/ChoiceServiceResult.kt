package me.draveren.client.data.dto

import java.io.Serializable
import me.draveren.client.data.responses.BaseResponse

/**
 * Wraps a status and service groups in a BaseResponse; list returns data cast to
 * List<GroupServices>.
 */
class ChoiceServiceResult(status: String, data: List<GroupServices>) :
        BaseResponse<List<GroupServices>>(status, data), Serializable {

    val list get() = data as List<GroupServices>
}
