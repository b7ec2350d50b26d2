/*
 * Shows services grouped by category in an expandable list and keeps a running list of the
 * services the user has chosen. Group rows only show the category title, while each child row
 * binds one service and reports check changes back through a callback set at bind time. The
 * context is stored only in onCreateGroupViewHolder and is reused when binding children, so child
 * rows rely on a group holder having been created first.
 */
package wash.rocket.xor.rocketwash.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.rocketwash.data.dto.ChoiceServiceDto
import wash.rocket.xor.rocketwash.data.dto.GroupServicesDto

open class ExpandableServiceAdapter(
    groups: List<GroupServicesDto>
) : ExpandableRecyclerViewAdapter<GroupServiceViewHolder, ChoiceViewHolder>(groups) {

    private lateinit var context: Context

    /**
     * Seeded once from every group's services whose isCheck is true, e.g. groups with 1 and 2
     * checked services start the list with 3 entries; later edits come only from the child
     * callbacks.
     */
    val choiceServiceList = groups.flatMap { it.services.filter { it.isCheck } }.toMutableList()

    override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): GroupServiceViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Kept for child binding, which gets no parent view of its own.
        context = parent.context
        val view = inflater.inflate(R.layout.item_category_service, parent, false)
        return GroupServiceViewHolder(view)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): ChoiceViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_choice_service, parent, false)
        return ChoiceViewHolder(view)
    }

    override fun onBindChildViewHolder(
        holder: ChoiceViewHolder,
        flatPosition: Int,
        group: ExpandableGroup<*>,
        childIndex: Int
    ) {
        val serviceDto = (group as GroupServicesDto).items[childIndex]
        holder.bind(serviceDto, context)
        // A new listener is attached on every bind, so a recycled holder always reports to this
        // adapter's list; remove drops only the first equal item.
        holder.mOnSelectedItem = object : IOnSelectedItem {
            override fun onSelectedItem(item: ChoiceServiceDto, checked: Boolean) {
                if (checked) choiceServiceList.add(item)
                else choiceServiceList.remove(item)
            }
        }
    }

    override fun onBindGroupViewHolder(
        holder: GroupServiceViewHolder,
        flatPosition: Int,
        group: ExpandableGroup<*>
    ) {
        // The cast is unchecked and only passes the title through, so the element type is never
        // verified.
        holder.bind(group as ExpandableGroup<GroupServicesDto>)
    }

    interface IOnRequestNextPage {
        fun onRequestNextPage()
    }

    interface IOnSelectedItem {
        fun onSelectedItem(item: ChoiceServiceDto, checked: Boolean)
    }
}
