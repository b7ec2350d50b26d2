/*
 * Shows LocaleRV entries as rows, each with a radio button and a label, and reports the tapped
 * row's language to a listener. setOnItemClickListener must be called before any view holder is
 * created. onCreateViewHolder passes mListener into each holder, and reading an unset lateinit
 * throws. Each holder keeps the language it was bound to last, so a click reports the row it
 * currently shows, even after the holder is recycled.
 */
package wash.rocket.xor.rocketwash.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.rocketwash.ui.LocaleRV

class ChangeLanguageViewAdapter(private val languages: List<LocaleRV>) :
    RecyclerView.Adapter<ChangeLanguageViewAdapter.MyViewHolder>() {

    interface onItemClickListener{
        fun onItemClick(language: LocaleRV)
    }

    private lateinit var mListener: onItemClickListener

    fun setOnItemClickListener(listener: onItemClickListener){
        mListener = listener
    }

    class MyViewHolder(itemView: View, listener: onItemClickListener) : RecyclerView.ViewHolder(itemView){
        val radioButton: RadioButton = itemView.findViewById(R.id.changeLanguageRV_RadioButton)
        val textView: TextView = itemView.findViewById(R.id.changeLanguageRV_TextView)
        lateinit var language: LocaleRV
        init {
            itemView.setOnClickListener {
                listener.onItemClick(language)
            }
        }
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.language = languages[position]
        holder.textView.text = languages[position].language
        // A tap only calls the listener and does not change this state here. The radio button
        // changes only after isChecked changes in the data and the row is bound again.
        holder.radioButton.isChecked = languages[position].isChecked
    }

    override fun getItemCount(): Int {
        return languages.size
    }

    fun setChecked(language: String){
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.language_list_recyclerview_item,
                parent,
                false
            ), mListener
        )
    }
}
