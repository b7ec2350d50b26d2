/*
 * Holds one category row of the expandable service list, finding its title view once at
 * construction and writing the group's title on each bind.
 */
package wash.rocket.xor.rocketwash.adapters

import android.view.View
import android.widget.TextView
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.rocketwash.data.dto.GroupServicesDto

class GroupServiceViewHolder(
    itemView: View
) : GroupViewHolder(itemView) {

    private val categoryTitle: TextView = itemView.findViewById(R.id.titleCategory)

    fun bind(group: ExpandableGroup<GroupServicesDto>) {
        categoryTitle.text = group.title
    }
}
