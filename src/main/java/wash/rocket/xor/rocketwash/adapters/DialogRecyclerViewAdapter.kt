/*
 * Lists DialogItem titles and reports taps to a single listener. The click handler is set once per
 * view holder, when it is created. At tap time it looks up the item by the holder's current
 * position, so the listener gets the item that row shows then.
 */
package wash.rocket.xor.rocketwash.adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import me.rocketsoft.draveren.individual.base.R

import wash.rocket.xor.rocketwash.model.DialogItem

/**
 * Shows the given list itself (not a copy): the owner fills it and calls notifyDataSetChanged.
 * A checked item is shown in bold.
 */
class DialogRecyclerViewAdapter(private val items: List<DialogItem>) :
    RecyclerView.Adapter<DialogRecyclerViewAdapter.ViewHolder>() {

    /**
     * A fun interface, so Kotlin callers can pass a lambda.
     */
    fun interface OnSelectedItem {
        fun onSelectedItem(item: DialogItem, position: Int)
    }

    /**
     * Stays null until setOnSelectedItem is called; taps before that are ignored.
     */
    private var onSelectedItem: OnSelectedItem? = null

    fun setOnSelectedItem(listener: OnSelectedItem) {
        onSelectedItem = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_list, parent, false)
        return ViewHolder(view).apply {
            itemView.setOnClickListener {
                // bindingAdapterPosition is NO_POSITION while the row is being removed or awaiting
                // layout after a data change. Taps in that state are dropped.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onSelectedItem?.onSelectedItem(items[position], position)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        // The typeface is set in both cases because a recycled holder keeps the bold style from
        // its previous item.
        holder.title.setTypeface(null, if (item.checked) Typeface.BOLD else Typeface.NORMAL)
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.textViewTitle)
    }
}
