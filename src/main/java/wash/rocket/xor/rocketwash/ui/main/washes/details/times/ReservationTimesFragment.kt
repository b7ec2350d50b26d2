/*
 * Shows a swipeable pager of per-day reservation time pages for one wash service, with previous
 * and next buttons and a date picker for moving between days. The service is read from the
 * arguments in onViewCreated, which then builds the adapter and keeps selectedPage in step with
 * the pager so the date title matches the shown page. TimeUtils maps pager positions to calendar
 * days and back. loadAvailableTimes sums the durations of the chosen services, stores the total in
 * the adapter and pushes it to the cached pages; pages created later get it through getItem.
 */
package wash.rocket.xor.rocketwash.ui.main.washes.details.times

import admin.draveren.me.rw_operator.utils.dayOfMonth
import admin.draveren.me.rw_operator.utils.month
import admin.draveren.me.rw_operator.utils.year

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import java.util.Calendar
import java.util.Date

import me.rocketsoft.draveren.individual.base.R
import me.draveren.client.data.dto.WashService

import wash.rocket.xor.rocketwash.data.dto.ChoiceServiceDto
import wash.rocket.xor.rocketwash.ui.BaseFragment
import wash.rocket.xor.rocketwash.util.TimeUtils

class ReservationTimesFragment : BaseFragment() {

    private lateinit var timesFragmentAdapter: TimesFragmentAdapter

    private var selectedPage = 0
    private var servicesDuration = 0
    private lateinit var washService: WashService
    /**
     * Handed to the adapter in onViewCreated, so it must be set before the view is created to
     * reach the pages.
     */
    var listener: TimesFragment.Listener? = null
    var firstTime: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reservation_times, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws unless the fragment was built through getInstance, which fills this argument.
        washService = arguments!!.getSerializable(KEY_WASH_SERVICE) as WashService


        timesFragmentAdapter = TimesFragmentAdapter(washService, listener, childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = timesFragmentAdapter
        initListeners()

        // Sets the title for the starting page, because onPageSelected does not fire for the page
        // shown first.
        updateTitleOfPage(selectedPage)
    }

    private fun initListeners() {

        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(position: Int) {
                // Swipes, button taps and date picks all end up here, so the buttons and the date
                // picker always start from the page on screen.
                selectedPage = position
                updateTitleOfPage(selectedPage)
            }
        })

        requireView().findViewById<View>(R.id.buttonPrev).setOnClickListener {
            // stay on the first page instead of moving the counter below zero
            if (selectedPage > 0) {
                selectedPage--
                requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(selectedPage, true)
            }
        }

        requireView().findViewById<View>(R.id.buttonNext).setOnClickListener {
            // stay on the last page instead of moving the counter past it
            if (selectedPage < timesFragmentAdapter.count - 1) {
                selectedPage++
                requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(selectedPage, true)
            }
        }

        requireView().findViewById<TextView>(R.id.textViewDate).setOnClickListener {
            // Opens the picker on the day of the current page.
            val calendarCurrent = TimeUtils.getDayForPosition(selectedPage)

            @SuppressLint("NewApi")
            val datePickerDialog = DatePickerDialog(requireContext(), R.style.DatePickerTheme,
                    DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                        val c = Calendar.getInstance()
                        c.set(year, month, dayOfMonth)
                        // The picked day is turned back into a pager position; the page listener
                        // then updates selectedPage and the title.
                        requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(TimeUtils.getPositionForDay(c), true)
                    }, calendarCurrent.year, calendarCurrent.month, calendarCurrent.dayOfMonth)
            // Days before the current moment cannot be picked.
            datePickerDialog.datePicker.minDate = Date().time
            datePickerDialog.show()
        }
    }


    private fun updateTitleOfPage(position: Int) {
        requireView().findViewById<TextView>(R.id.textViewDate).text = timesFragmentAdapter.getPageTitle(position)
    }

    @Deprecated("")
    fun clearSelectors() {
    }

    fun loadAvailableTimes(choiceServices: MutableList<ChoiceServiceDto>?) {
        // Only checked services count. For example, checked durations 30 and 45 plus an unchecked
        // 20 give 75. A null list gives 0.
        servicesDuration = choiceServices?.let {
            it.filter { service -> service.isCheck }.sumBy { it.duration }
        } ?: 0
        // Needs the adapter, so it must not be called before onViewCreated.
        timesFragmentAdapter.loadAvailableTimes(servicesDuration)
    }

    /**
     * Builds one TimesFragment per day position, passing along the service, that day's time, the
     * current duration and the listener.
     */
    class TimesFragmentAdapter(var washService: WashService,
                               var listener: TimesFragment.Listener?,
                               fragmentManager: FragmentManager)
        : CachingFragmentStatePagerAdapter(fragmentManager) {


        /**
         * Stays 0 until loadAvailableTimes runs.
         */
        private var duration: Int = 0

        override fun getItem(position: Int): Fragment {
            return TimesFragment.getInstance(washService, TimeUtils.getDayForPosition(position).time, duration, listener)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return TimeUtils.getFormattedDate(TimeUtils.getDayForPosition(position).time)
        }

        override fun getCount(): Int {
            // The page count is fixed, so positions run from 0 to DAYS_OF_TIME - 1.
            return TimeUtils.DAYS_OF_TIME
        }


        fun loadAvailableTimes(servicesDuration: Int) {
            duration = servicesDuration
            // Pages that already exist never see the new value through getItem, so each cached
            // page is told to reload. Null entries are skipped, and the cast holds because getItem
            // only creates TimesFragment pages.
            registeredFragments.values.forEach { fragment ->
                if (fragment != null) {
                    fragment as TimesFragment
                    fragment.loadTimesByDate(duration)
                }

            }
        }
    }



    companion object {

        private val TAG = ReservationTimesFragment::class.java.simpleName
        /**
         * Prefixing the key with the class name keeps it apart from other keys in the same bundle.
         */
        private val KEY_WASH_SERVICE = TAG + "-KEY_WASH_SERVICE"

        @JvmStatic
        fun getInstance(washService: WashService): ReservationTimesFragment {
            return ReservationTimesFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_WASH_SERVICE, washService)
                }
            }
        }
    }

}
