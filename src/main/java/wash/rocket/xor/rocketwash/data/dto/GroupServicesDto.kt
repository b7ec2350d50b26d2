/*
 * Wraps a named category of ChoiceServiceDto items as an ExpandableGroup for an expandable list.
 * It also turns server GroupServices into such groups through getMappedGroup, keeping the input
 * order.
 */
package wash.rocket.xor.rocketwash.data.dto

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

import me.draveren.client.data.dto.GroupServices

import wash.rocket.xor.rocketwash.ui.main.washes.details.getMappedGroup

/**
 * Reassigning category or services later does not change the title and items already handed to
 * ExpandableGroup.
 */
class GroupServicesDto(var category: String, var services: List<ChoiceServiceDto>) :
    ExpandableGroup<ChoiceServiceDto>(category, services) {

    companion object {

        fun getGroupMappedList(groupServices: List<GroupServices>,
                               oldServices: List<ChoiceServiceDto>): List<GroupServicesDto> {
            return groupServices.map {
                it.getMappedGroup(oldServices)
            }
        }
    }
}
