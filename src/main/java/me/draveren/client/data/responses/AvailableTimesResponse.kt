package me.draveren.client.data.responses

/**
 * The free start times of a day as ISO strings with offset, e.g. 2026-12-18T09:00:00+03:00.
 */
class AvailableTimesResponse(status: String?, data: List<String>) : BaseResponse<List<String>>(status, data)
