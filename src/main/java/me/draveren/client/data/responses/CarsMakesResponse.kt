package me.draveren.client.data.responses

import me.draveren.client.data.dto.CarsMakes

class CarsMakesResponse(status: String?, data: List<CarsMakes>?) : BaseResponse<List<CarsMakes>?>(status, data) {

    /**
     * The makes with the given id; every make when brandId is null.
     */
    fun getDataByBrandId(brandId: Int?): List<CarsMakes> =
        data.orEmpty().filter { brandId == null || it.id == brandId }
}
