package wash.rocket.xor.rocketwash.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import me.rocketsoft.draveren.individual.base.R

import wash.rocket.xor.rocketwash.model.TimePeriods

/**
 * The free start times of one day. A tap marks the time as selected and reports it with its
 * position.
 */
class TimeRecyclerViewAdapter : RecyclerView.Adapter<TimeRecyclerViewAdapter.ViewHolder>() {

    private var times: List<TimePeriods> = emptyList()

    private var selectedPosition = RecyclerView.NO_POSITION

    private var onSelectedItem: ((TimePeriods, Int) -> Unit)? = null

    fun setOnSelectedItem(listener: (TimePeriods, Int) -> Unit) {
        onSelectedItem = listener
    }

    /**
     * Replaces the times and clears the selection; the caller calls notifyDataSetChanged.
     */
    fun setTimes(times: List<TimePeriods>) {
        this.times = times
        selectedPosition = RecyclerView.NO_POSITION
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_time, parent, false)
        return ViewHolder(view).apply {
            itemView.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val previous = selectedPosition
                    selectedPosition = position
                    if (previous != RecyclerView.NO_POSITION) notifyItemChanged(previous)
                    notifyItemChanged(position)
                    onSelectedItem?.invoke(times[position], position)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.time.text = displayTime(times[position])
        holder.itemView.isSelected = position == selectedPosition
    }

    override fun getItemCount(): Int = times.size

    /**
     * "2026-12-18T09:00:00+03:00" is shown as "09:00", the wash's own clock time; anything not in
     * that form is shown as it is.
     */
    private fun displayTime(period: TimePeriods): String {
        val value = period.time_from_no_time_zone ?: period.time_from ?: return ""
        return if (value.length >= 16 && value[10] == 'T') value.substring(11, 16) else value
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val time: TextView = itemView.findViewById(R.id.textViewTime)
    }
}
