/*
 * Fixes the envelope's payload type to Profile and adds no fields or behavior.
 */
package me.draveren.client.data.responses

import me.draveren.client.data.dto.Profile

class EmptyUserResponse(status: String?, data: Profile) : BaseResponse<Profile>(status, data)
