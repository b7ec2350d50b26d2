/*
 * Converts server service groups into checkable DTOs and turns checked DTOs into reservation
 * lines. Mapping carries earlier check marks over by id, and the default choice is the first
 * service of the first non-empty group.
 */
package wash.rocket.xor.rocketwash.ui.main.washes.details

import me.draveren.client.data.dto.GroupServices
import me.draveren.client.data.requests.ReservationRequest
import wash.rocket.xor.rocketwash.data.dto.ChoiceServiceDto
import wash.rocket.xor.rocketwash.data.dto.GroupServicesDto

fun List<ChoiceServiceDto>.getCheckedServices(): List<ReservationRequest.Service> {
    return filter {
        it.isCheck
    }.map {
        // Each checked service is booked with quantity 1.
        ReservationRequest.Service(it.id, 1)
    }
}

fun List<GroupServices>.getDefaultServices(): List<ChoiceServiceDto> {
    // Throws NoSuchElementException when no group has any services.
    val firstGroup = first {
        it.services.isNotEmpty()
    }

    // With no old services every item starts unchecked, so exactly one item is returned, and it is
    // marked checked in place.
    return firstGroup.getMappedGroup(emptyList()).services.take(1).map {
        it.apply { it.isCheck = true }
    }
}

fun GroupServices.getMappedGroup(oldServices: List<ChoiceServiceDto>): GroupServicesDto {
    val list = services.map { service ->
        val isCheck = oldServices.any {
            it.id == service.id && it.isCheck
        }
        ChoiceServiceDto(service.id, service.name, service.price,
                    service.duration, service.description, isCheck)
    }
    return GroupServicesDto(category, list)
}
