/*
 * The booking screen for the one wash passed in the arguments. It shows the address, loads the
 * wash's choice services into an expandable ServicesAdapter, and hosts a ReservationTimesFragment
 * in a child container. The first load and every check change call reloadTimes, which hands the
 * adapter's choiceServiceList to the times fragment. That fragment reports a chosen time back
 * through TimesFragment.Listener, and onTimeSelected combines it with the checked services into a
 * reservation request. After a successful booking, a dialog shows the booked time and the times
 * are reloaded.
 */
package wash.rocket.xor.rocketwash.ui.main.washes.details

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import me.draveren.client.data.dto.WashService
import me.draveren.client.data.requests.ReservationRequest
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.rocketwash.adapters.ChoiceViewHolder
import wash.rocket.xor.rocketwash.adapters.ExpandableServiceAdapter
import wash.rocket.xor.rocketwash.data.dto.ChoiceServiceDto
import wash.rocket.xor.rocketwash.data.dto.GroupServicesDto
import wash.rocket.xor.rocketwash.model.TimePeriods
import wash.rocket.xor.rocketwash.ui.BaseFragment
import wash.rocket.xor.rocketwash.ui.main.washes.details.times.ReservationTimesFragment
import wash.rocket.xor.rocketwash.ui.main.washes.details.times.TimesFragment

/**
 * The booking screen of one wash: its services (the first checked by default) above the day pages
 * of free times for the checked services' duration; a chosen time becomes a reservation.
 */
class WashServiceInfoFragment : BaseFragment(), TimesFragment.Listener {

    /**
     * Lazy so the arguments are read on first use, after newInstance has set them. The title reads
     * this value as well.
     */
    private val washService by lazy { requireArguments().getSerializable(KEY_WASH_SERVICE) as WashService }
    /**
     * Stays null until the services load, which tells reloadTimes and onTimeSelected that there is
     * nothing to send yet.
     */
    private var adapter: ServicesAdapter? = null
    private lateinit var reservationTimesFragment: ReservationTimesFragment

    override fun getTitle(context: Context): String = washService.name

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_wash_service_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.washInfoAddressTextView).text = washService.address
        view.findViewById<RecyclerView>(R.id.washServicesRecyclerView).layoutManager = LinearLayoutManager(context)

        // The listener must be set before the fragment's view exists: its pager adapter keeps it.
        val restored = childFragmentManager.findFragmentByTag(TAG_TIMES) as? ReservationTimesFragment
        // After recreation the child manager already holds the times fragment under TAG_TIMES, so
        // that one is reused and only its listener is set again. Adding a fresh one would put a
        // second fragment in the container.
        reservationTimesFragment = restored ?: ReservationTimesFragment.getInstance(washService)
        reservationTimesFragment.listener = this
        if (restored == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.reservationTimesContainer, reservationTimesFragment, TAG_TIMES)
                .commit()
        }
        loadServices()
    }

    private fun loadServices() {
        requireView().findViewById<ProgressBar>(R.id.servicesProgressBar).visibility = View.VISIBLE
        apiSupport.getChoiceServices(sessionRepository.getSessionId(), washService.id, washService.organization_id, { result ->
            val view = view ?: return@getChoiceServices
            view.findViewById<ProgressBar>(R.id.servicesProgressBar).visibility = View.GONE
            val groups = result.list
            // getDefaultServices needs at least one service.
            val defaults = if (groups.any { it.services.isNotEmpty() }) groups.getDefaultServices() else emptyList()
            val servicesAdapter = ServicesAdapter(GroupServicesDto.getGroupMappedList(groups, defaults)) { reloadTimes() }
            adapter = servicesAdapter
            view.findViewById<RecyclerView>(R.id.washServicesRecyclerView).adapter = servicesAdapter
            // Only an empty group list shows the empty text; groups that all lack services still
            // hide it.
            view.findViewById<TextView>(R.id.servicesEmptyTextView).visibility = if (groups.isEmpty()) View.VISIBLE else View.GONE
            // The first reload sends the initially checked services, so the pages get times
            // without any tap.
            reloadTimes()
        }, { throwable ->
            throwable.printStackTrace()
            view?.findViewById<ProgressBar>(R.id.servicesProgressBar)?.visibility = View.GONE
            showToastError(throwable.message)
        })
    }

    /**
     * Hands the checked services to the day pages, which reload their times for the new duration.
     */
    private fun reloadTimes() {
        val adapter = adapter ?: return
        // Skipped while the times fragment has no view, for example when the services answer
        // arrives before the child fragment is created.
        if (reservationTimesFragment.view != null) {
            reservationTimesFragment.loadAvailableTimes(adapter.choiceServiceList)
        }
    }

    // The pages show their own progress and empty state, so nothing here depends on a load finishing.
    override fun onTimesLoaded() = Unit

    override fun onTimeSelected(timeSelected: TimePeriods) {
        val adapter = adapter ?: return
        val request = ReservationRequest(
            washService.id,
            preferences.user?.vehicle?.id ?: 0,
            washService.organization_id,
            timeSelected.time_from!!,
            "mobile_app",
            Gson().toJson(adapter.choiceServiceList.getCheckedServices())
        )
        apiSupport.reserve(sessionRepository.getSessionId(), request, { response ->
            val context = context ?: return@reserve
            // Turns the T into a space and keeps the first 16 characters, so
            // "2026-12-18T10:30:00+03:00" becomes "2026-12-18 10:30". The requested start is used
            // when the answer has none.
            val time = (response.data.timeFrom ?: request.timeFrom).replace('T', ' ').take(16)
            AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setMessage(getString(R.string.wash_reserved, washService.name, time))
                .setPositiveButton(android.R.string.ok, null)
                .show()
            // Fetches the times again for the same checked services after the booking.
            reloadTimes()
        }, { throwable ->
            throwable.printStackTrace()
            showToastError(throwable.message)
        })
    }

    /**
     * ExpandableServiceAdapter updates choiceServiceList in the listener it gives each child holder
     * on bind; this wraps that listener to report every check change after the list is updated.
     */
    private class ServicesAdapter(groups: List<GroupServicesDto>, private val onCheckChanged: () -> Unit) :
        ExpandableServiceAdapter(groups) {

        override fun onBindChildViewHolder(holder: ChoiceViewHolder, flatPosition: Int, group: ExpandableGroup<*>, childIndex: Int) {
            super.onBindChildViewHolder(holder, flatPosition, group, childIndex)
            // The base bind sets this listener on every bind, so the wrapper has to be applied at
            // each bind as well. Calling the kept listener first lets onCheckChanged read the
            // already updated list.
            val updateList = holder.mOnSelectedItem
            holder.mOnSelectedItem = object : ExpandableServiceAdapter.IOnSelectedItem {
                override fun onSelectedItem(item: ChoiceServiceDto, checked: Boolean) {
                    updateList?.onSelectedItem(item, checked)
                    onCheckChanged()
                }
            }
        }
    }

    companion object {
        private const val KEY_WASH_SERVICE = "WashServiceInfoFragment-KEY_WASH_SERVICE"
        private const val TAG_TIMES = "WashServiceInfoFragment-TAG_TIMES"

        fun newInstance(washService: WashService) = WashServiceInfoFragment().apply {
            arguments = Bundle().apply { putSerializable(KEY_WASH_SERVICE, washService) }
        }
    }
}
