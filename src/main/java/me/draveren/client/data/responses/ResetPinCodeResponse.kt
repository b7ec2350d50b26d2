/*
 * The reply to a pin code reset, carrying a BaseData payload.
 */
package me.draveren.client.data.responses

import me.draveren.client.data.dto.base.BaseData

class ResetPinCodeResponse(status: String?, data: BaseData) : BaseResponse<BaseData>(status, data)
