/*
 * Envelope whose data is a BaseData, so Gson reads only its "result" string.
 */
package me.draveren.client.data.responses

import me.draveren.client.data.dto.base.BaseData

class VerifyPhoneResponse(status: String?, data: BaseData) : BaseResponse<BaseData>(status, data)
