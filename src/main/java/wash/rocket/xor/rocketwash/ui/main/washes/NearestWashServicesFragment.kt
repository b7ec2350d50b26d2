/*
 * Shows the washes of the configured organization, sorted by straight-line distance once the base
 * fragment has a location. The list is loaded once per fragment instance into washes.
 * onViewCreated reuses it when the view is rebuilt, and onLocationUpdated re-sorts it. showWashes
 * pairs each wash with its distance in metres, or null without a location, and hands the pairs to
 * WashAdapter. Tapping a row calls openWash.
 */
package wash.rocket.xor.rocketwash.ui.main.washes

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import me.draveren.client.data.dto.WashService
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.rocketwash.ui.BaseFragment
import wash.rocket.xor.rocketwash.ui.main.washes.details.WashServiceInfoFragment
import wash.rocket.xor.rocketwash.util.Constants

/**
 * The organization's washes, nearest first once a location is known. A tap opens the booking screen
 * on top of this list in the parent ContainerFragment.
 */
class NearestWashServicesFragment : BaseFragment() {

    private var washes: List<WashService>? = null
    private val adapter = WashAdapter { openWash(it) }

    override val titleRes: Int
        get() = R.string.main_tab_washes

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_nearest_washes, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.washesRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        recyclerView.adapter = adapter
        // washes outlives the view together with the fragment instance, so a rebuilt view shows
        // the cached list instead of requesting it again.
        if (washes == null) loadWashes() else showWashes()
    }

    override fun onLocationUpdated(location: Location) {
        super.onLocationUpdated(location)
        // Without a view there is nothing to redraw. Without washes, the load callback will sort
        // using whatever location is current when it arrives.
        if (view != null && washes != null) showWashes()
    }

    private fun loadWashes() {
        requireView().findViewById<ProgressBar>(R.id.washesProgressBar).visibility = View.VISIBLE
        apiSupport.getWashServices(sessionRepository.getSessionId(), Constants.getOrganizationId(), { list ->
            washes = list
            // The answer may arrive after the view is gone, and showWashes would then fail in
            // requireView.
            if (view != null) showWashes()
        }, { throwable ->
            throwable.printStackTrace()
            // A failure becomes an empty list, so the progress bar hides and the empty text shows.
            // Because washes is no longer null, a rebuilt view will not retry the load.
            washes = emptyList()
            if (view != null) showWashes()
            showToastError(throwable.message)
        })
    }

    private fun showWashes() {
        val here = location
        val items = washes.orEmpty().map { wash ->
            wash to here?.let {
                val result = FloatArray(1)
                // distanceBetween writes the distance in metres into result[0].
                Location.distanceBetween(it.latitude, it.longitude, wash.latitude, wash.longitude, result)
                result[0]
            }
        }
        // Without a location the order from the server is kept. sortedBy is stable, so washes at
        // equal distance also keep that order.
        adapter.items = if (here == null) items else items.sortedBy { it.second }
        val view = requireView()
        view.findViewById<ProgressBar>(R.id.washesProgressBar).visibility = View.GONE
        view.findViewById<TextView>(R.id.washesEmptyTextView).visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun openWash(wash: WashService) {
        // Added (not replaced) with the list hidden, so the container holds both and its title, Up
        // arrow and back follow the child stack.
        parentFragmentManager.beginTransaction()
            .hide(this)
            .add(R.id.contentContainer, WashServiceInfoFragment.newInstance(wash))
            .addToBackStack(null)
            .commit()
    }

    private class WashAdapter(private val onClick: (WashService) -> Unit) : RecyclerView.Adapter<WashAdapter.Holder>() {

        var items: List<Pair<WashService, Float?>> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_nearest_wash, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val (wash, distance) = items[position]
            holder.name.text = wash.name
            holder.address.text = wash.address
            // The distance is null for every row when there is no location, so the distance text
            // is hidden on all of them.
            holder.distance.visibility = if (distance == null) View.GONE else View.VISIBLE
            if (distance != null) {
                val context = holder.itemView.context
                // Below 1000 m the whole metres are shown; from 1000 up, kilometres are passed as
                // a float. For example, 999.6 shows 999 in the metre string, and 1500 passes 1.5
                // to the kilometre string.
                holder.distance.text = if (distance < 1000) context.getString(R.string.wash_distance_m, distance.toInt())
                else context.getString(R.string.wash_distance_km, distance / 1000)
            }
            holder.itemView.setOnClickListener { onClick(wash) }
        }

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.washNameTextView)
            val address: TextView = view.findViewById(R.id.washAddressTextView)
            val distance: TextView = view.findViewById(R.id.washDistanceTextView)
        }
    }

    companion object {
        fun newInstance() = NearestWashServicesFragment()
    }
}
