/*
 * Binds one selectable service row in an expandable list. The row shows the name, the price, a
 * check box and an info button that opens a dialog with the service description. Tapping the row
 * flips the check box, writes the new state back into the ChoiceServiceDto and passes it to
 * mOnSelectedItem, which the adapter supplies. Because bind reads isCheck from that same dto, the
 * toggled state shows up again when the row is rebound. The listeners are set again on every bind
 * and capture the dto and context of that call.
 */
package wash.rocket.xor.rocketwash.adapters

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.rocketwash.data.dto.ChoiceServiceDto

class ChoiceViewHolder(itemView: View) : ChildViewHolder(itemView) {

        var mOnRequestNextPage: ExpandableServiceAdapter.IOnRequestNextPage? = null
        var mOnSelectedItem: ExpandableServiceAdapter.IOnSelectedItem? = null
        var type = 0
        val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        private val imgButtonInfo: ImageButton = itemView.findViewById(R.id.buttonInfoServices)
        private val txtSum: TextView = itemView.findViewById(R.id.txtSum)
        var check: CheckBox = itemView.findViewById(R.id.check)
        var relativeLayout: RelativeLayout = itemView.findViewById(R.id.layoutSelectServices)
        var mOldSelectedId = -1
        /**
         * Stays -1 until the row is tapped, then holds the position stored in the tapped layout's
         * tag.
         */
        var selectedPosition = -1

        @SuppressLint("SetTextI18n")
        fun bind(serviceDto: ChoiceServiceDto, context: Context) {
            txtTitle.text = serviceDto.name
            txtSum.text = serviceDto.price.toString()
            check.isChecked = serviceDto.isCheck

            // The position at bind time is stored in the tags, and the row click reads it back
            // into selectedPosition.
            relativeLayout.tag = position
            check.tag = position

            imgButtonInfo.setOnClickListener {
                // A new dialog is built on each tap, using the context passed to bind and the
                // information dialog theme.
                val mAlertDialogServices = AlertDialog.Builder(context, R.style.AlertDialogInformationTheme).create()
                val mInflaterServices = LayoutInflater.from(context)
                val mViewServices = mInflaterServices.inflate(R.layout.information_alert_dialog, null)
                mAlertDialogServices.setView(mViewServices)
                val txtViewServices: TextView = mViewServices.findViewById(R.id.textViewInfoServices)
                txtViewServices.text = serviceDto.description
                val buttonAccept: Button = mViewServices.findViewById(R.id.buttonAcceptInfo)
                buttonAccept.setOnClickListener {
                    mAlertDialogServices.dismiss()
                }
                mAlertDialogServices.show()
            }

            relativeLayout.setOnClickListener {
                selectedPosition = it.tag as Int
                val mView: CheckBox = it.findViewById(R.id.check)
                // Flips the box and copies the new state into the dto, so a later bind shows the
                // same choice.
                mView.isChecked = !mView.isChecked

                serviceDto.isCheck = mView.isChecked

                mOnSelectedItem?.onSelectedItem(serviceDto, this@ChoiceViewHolder.check.isChecked)
            }
        }

        fun setOnRequestNextPage(value: ExpandableServiceAdapter.IOnRequestNextPage?) {
            this.mOnRequestNextPage = value
        }
    }
