/*
 * Shows the free booking times for one wash service on one day, and reports both the loaded list
 * and the user's pick to a Listener. The service, day and duration come from the arguments bundle
 * that getInstance builds. They are re-read from saved state in onViewStateRestored and written
 * back in onSaveInstanceState. Once the view exists, onViewCreated reads them and wires up the
 * adapter. Each onStart then requests times for the whole day and switches between the progress
 * bar, the list and the no-times panel depending on the result.
 */
package wash.rocket.xor.rocketwash.ui.main.washes.details.times

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.crashlytics.android.Crashlytics

import java.util.Calendar
import java.util.Date

import me.rocketsoft.draveren.individual.base.R
import me.draveren.client.data.dto.WashService

import wash.rocket.xor.rocketwash.adapters.TimeRecyclerViewAdapter
import wash.rocket.xor.rocketwash.model.TimePeriods
import wash.rocket.xor.rocketwash.ui.BaseFragment
import wash.rocket.xor.rocketwash.util.Util

class TimesFragment : BaseFragment() {

    private lateinit var washService: WashService
    lateinit var date: Date
    private lateinit var adapter: TimeRecyclerViewAdapter
    private var duration: Int = 0
    var listener: Listener? = null

    interface Listener {
        fun onTimesLoaded()
        fun onTimeSelected(timeSelected: TimePeriods)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance is kept across configuration changes, so fields that are not in the bundle,
        // such as listener, persist through them.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_times, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run before loadMobilePhone, which reads the lateinit washService; it also
        // assumes arguments were set, as getInstance does.
        initArguments(arguments!!)
        loadMobilePhone()

        adapter = TimeRecyclerViewAdapter()
        // Only the selected TimePeriods is forwarded; the adapter's second callback value is
        // ignored.
        adapter.setOnSelectedItem { timeSelected, _ -> listener?.onTimeSelected(timeSelected)  }
        val recyclerView = requireView().findViewById(R.id.recyclerTimes) as RecyclerView
        recyclerView.adapter = adapter

    }

    // Fetches the service location's phone number only when none is stored yet
    private fun loadMobilePhone() {
        val phone = preferences.mobilePhone
        if (phone.isEmpty()) {
            apiSupport.getAvailableServiceLocation(preferences.sessionID, washService.id, washService.organization_id
                    , { serviceLocation ->
                @Suppress("UNCHECKED_CAST")
                preferences.mobilePhone = serviceLocation.getMobilePhone(serviceLocation.data as Map<String, Any>)
                showToastError(String.format(getString(R.string.error_loading_data), getString(R.string.app_name), preferences.mobilePhone))
            }, { throwable ->
                throwable.printStackTrace()
                // On failure it only logs, and the stored phone stays empty, so the request
                // repeats the next time the view is created.
                Crashlytics.logException(throwable)
            })
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloads on every start with the last duration, whether that came from the arguments,
        // from saved state or from a direct loadTimesByDate call.
        loadTimesByDate(duration)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // When saved state is present, its values replace the ones read from arguments in
        // onViewCreated.
        savedInstanceState?.let { bundle -> initArguments(bundle) }
    }

    private fun initArguments(arguments: Bundle): Bundle {
        washService = arguments.getSerializable(KEY_WASH_SERVICE) as WashService
        date = arguments.getSerializable(KEY_DATE) as Date
        duration = arguments.getInt(KEY_DURATION)
        return arguments
    }

    fun loadTimesByDate(duration: Int) {
        // Stored here so that later onStart reloads and the saved state use this duration.
        this.duration = duration
        requireView().findViewById<ProgressBar>(R.id.progressBarTimes).visibility = View.VISIBLE

        val calendar = Calendar.getInstance()
        calendar.time = date

        // Only hour and minute are reset, so the seconds and milliseconds of date remain: a date
        // at 14:30:15 gives bounds of 00:00:15 and 23:59:15 on the same day.
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        val timeZone00 = Util.dateToZZ(calendar.time)

        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        val timeZone2359 = Util.dateToZZ(calendar.time)
        Log.i("WashServiceInfoFragment", "services duration: $duration")
        apiSupport.getAvailableTimes(
                preferences.sessionID,
                washService.id,
                washService.organization_id,
                timeZone00,
                timeZone2359,
                duration,
                { availableTimesResult ->
                    // A page paged away before its times came has no view any more.
                    if (availableTimesResult != null && view != null) {

                        // Each entry of data becomes one TimePeriods with the same value in both
                        // time_from fields.
                        val listTimesSelected = availableTimesResult.data.map {
                            TimePeriods().apply {
                                time_from = it
                                time_from_no_time_zone = it
                            }
                        }

                        requireView().findViewById<ProgressBar>(R.id.progressBarTimes).visibility = View.GONE
                        if (listTimesSelected.isEmpty()) {
                            showNoTimes()
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.notime)?.visibility = View.GONE
                            requireView().findViewById<RecyclerView>(R.id.recyclerTimes)?.visibility = View.VISIBLE
                            adapter.setTimes(listTimesSelected)
                            adapter.notifyDataSetChanged()
                        }
                        // Called for empty and non-empty results alike, but not on failure or when
                        // the view is gone.
                        listener?.onTimesLoaded()
                    }
                },
                { throwable ->
                    throwable.printStackTrace()
                    Crashlytics.logException(throwable)
                    // Uses safe calls because the view may already be destroyed when the failure
                    // arrives.
                    view?.findViewById<ProgressBar>(R.id.progressBarTimes)?.visibility = View.GONE
                    showNoTimes()
                })
    }

    private fun showNoTimes() {
        if (view == null) return
        requireView().findViewById<LinearLayout>(R.id.notime)?.visibility = View.VISIBLE
        // INVISIBLE, unlike GONE, keeps the list's layout space.
        requireView().findViewById<RecyclerView>(R.id.recyclerTimes)?.visibility = View.INVISIBLE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(KEY_WASH_SERVICE, washService)
        outState.putSerializable(KEY_DATE, date)
        outState.putInt(KEY_DURATION, duration)
    }

    companion object {

        private val TAG: String = TimesFragment::class.java.simpleName
        /**
         * Each key is prefixed with the class name and is shared by the arguments and the saved
         * state.
         */
        val KEY_WASH_SERVICE = "$TAG-KEY_WASH_SERVICE"
        val KEY_DATE = "$TAG-KEY_DATE"
        val KEY_DURATION = "$TAG-KEY_DURATION"
        fun getInstance(washService: WashService, date: Date, duration: Int, listener: Listener?): TimesFragment {
            val fragment = TimesFragment()
            val args = Bundle()
            args.putSerializable(KEY_WASH_SERVICE, washService)
            args.putSerializable(KEY_DATE, date)
            args.putInt(KEY_DURATION, duration)
            fragment.arguments = args
            // The listener is set on the object rather than in the bundle, so only the retained
            // instance keeps it.
            fragment.listener = listener
            return fragment
        }
    }
}
