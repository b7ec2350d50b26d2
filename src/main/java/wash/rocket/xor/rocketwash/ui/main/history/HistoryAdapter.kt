/*
 * Binds completed orders to list rows: wash name, trimmed start time, price, and the review stars
 * when the order has an answer. The list is replaced whole by setOrderCompletedList, or one entry
 * at a time by updateOrder. Clicks hand the order at the row's current position to the listener.
 */
package wash.rocket.xor.rocketwash.ui.main.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.draveren.client.data.dto.OrderCompleted
import me.rocketsoft.draveren.individual.base.R

/**
 * Completed orders: wash, date, price, and the stars of the review when there is one.
 */
class HistoryAdapter : RecyclerView.Adapter<HistoryAdapter.Holder>() {

    private val orders = mutableListOf<OrderCompleted>()
    /**
     * Receives null when the clicked row no longer has a valid position.
     */
    private var onItemClick: ((OrderCompleted?) -> Unit)? = null

    fun isEmpty() = orders.isEmpty()

    fun setOnItemClickListener(listener: (OrderCompleted?) -> Unit) {
        onItemClick = listener
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    fun setOrderCompletedList(list: List<OrderCompleted>) {
        orders.clear()
        orders.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Replaces the order with the same id in place.
     */
    fun updateOrder(order: OrderCompleted) {
        // No match leaves the list unchanged. With duplicate ids, only the first is replaced.
        val index = orders.indexOfFirst { it.id == order.id }
        if (index >= 0) {
            orders[index] = order
            notifyItemChanged(index)
        }
    }

    override fun getItemCount() = orders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_history, parent, false))
        // The position is read at click time, so a row that moved still gives its current order.
        // NO_POSITION (-1) makes getOrNull return null.
        holder.itemView.setOnClickListener { onItemClick?.invoke(orders.getOrNull(holder.bindingAdapterPosition)) }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val order = orders[position]
        holder.wash.text = order.washName
        // A value of the form yyyy-MM-ddTHH:mm:ss+zz:zz becomes "yyyy-MM-dd HH:mm"; a null
        // timeFrom leaves the text empty.
        holder.date.text = order.timeFrom?.replace('T', ' ')?.take(16)
        holder.price.text = order.price.toString()
        val answer = order.answer
        // Both the visibility and the rating are set on every bind, because holders are reused and
        // would otherwise keep another order's stars.
        holder.stars.visibility = if (answer == null) View.GONE else View.VISIBLE
        holder.stars.rating = answer?.starsCount?.toFloat() ?: 0f
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val wash: TextView = view.findViewById(R.id.historyWashTextView)
        val date: TextView = view.findViewById(R.id.historyDateTextView)
        val price: TextView = view.findViewById(R.id.historyPriceTextView)
        val stars: RatingBar = view.findViewById(R.id.historyRatingBar)
    }
}
