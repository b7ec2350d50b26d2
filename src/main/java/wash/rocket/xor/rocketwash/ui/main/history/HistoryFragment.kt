/*
 * Shows completed orders for the current session and organization as a list with three totals,
 * switching between loading, content and empty panels. The view is inflated in onCreateView,
 * initViews wires pull-to-refresh and the list, and onStart calls loadHistory only while the
 * adapter is empty. On success, loadHistory fills the totals and hands the list to the adapter; on
 * failure it logs the error and shows the empty panel with a toast. Tapping a row opens
 * OrderDetailActivity for a result, and onActivityResult passes the returned order to the
 * adapter's updateOrder.
 */
package wash.rocket.xor.rocketwash.ui.main.history

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.crashlytics.android.Crashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import me.rocketsoft.draveren.individual.base.R
import me.draveren.client.data.dto.HistoryCompletableResult
import me.draveren.client.data.dto.OrderCompleted
import wash.rocket.xor.rocketwash.model.User
import wash.rocket.xor.rocketwash.ui.BaseFragment
import wash.rocket.xor.rocketwash.ui.main.history.details.OrderDetailActivity
import wash.rocket.xor.rocketwash.util.Constants

class HistoryFragment : BaseFragment() {

    private var user: User? = null
    /**
     * Request code that links the detail screen's result back to onActivityResult; results
     * carrying any other code are ignored.
     */
    private val REQUEST_CODE_RESERVATION_ANSWERS = 312
    /**
     * Created once per fragment instance rather than per view, so with retainInstance the loaded
     * list outlives view recreation.
     */
    private val historyAdapter = HistoryAdapter()

    override val titleRes: Int
        get() = R.string.main_tab_history

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, and so historyAdapter, across configuration changes; the view is
        // still rebuilt, and initViews binds the same adapter to the new RecyclerView.
        retainInstance = true
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        user = this.preferences.user
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onStart() {
        super.onStart()
        // Fetch only when the adapter holds nothing, so returning to the tab or rotating does not
        // hit the network again. Use pull-to-refresh for a forced reload. A recreated view shows
        // the kept list again; its totals keep their text with the view state (freezesText).
        if(historyAdapter.isEmpty()){
            loadHistory()
        } else {
            hideProgress()
        }
    }

    private fun initViews(){
        val swipeToRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshLayout)
        swipeToRefreshLayout.setOnRefreshListener {
            // The swipe spinner is cleared at once because loadHistory shows its own loading panel
            // instead.
            swipeToRefreshLayout.isRefreshing = false
            loadHistory()
        }

        // services recycler view
        requireView().findViewById<RecyclerView>(R.id.servicesRecyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.servicesRecyclerView)
            .addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        requireView().findViewById<RecyclerView>(R.id.servicesRecyclerView).adapter = historyAdapter
        // The clicked item can be null; that case logs to Crashlytics and shows an error toast
        // instead of opening details.
        historyAdapter.setOnItemClickListener {
            item ->
            if(item != null)
                OrderDetailActivity.startForResult(this, item, REQUEST_CODE_RESERVATION_ANSWERS)
            else{
                Crashlytics.log(Log.ERROR, TAG,"Reservation History is NULL")
                showToastError(R.string.error_open_history_details)
            }
        }
    }

    private fun loadHistory() {
        showProgress()

        // The success callback works on views directly, while the failure callback posts its work
        // to the main dispatcher.
        apiSupport.getHistoryCompletable(sessionRepository.getSessionId(),
            Constants.getOrganizationId(),
            { result: HistoryCompletableResult ->
                // The screen may have been closed before the answer came.
                if(view == null) return@getHistoryCompletable
                hideProgress()
                val historyList = result.list
                // An empty list shows the empty panel and leaves the three totals fields as they
                // were.
                if(historyList.isEmpty()){
                    showEmptyResult()
                } else {
                    // Totals are shown as plain numbers, e.g. a totalCount of 12 becomes the text
                    // "12".
                    requireView().findViewById<TextView>(R.id.totalOrdersTextView).text = result.totalCount.toString()
                    requireView().findViewById<TextView>(R.id.paidBonusesTextView).text = result.totalPaidWithBonuses.toString()
                    requireView().findViewById<TextView>(R.id.discountReceivedTextView).text = result.totalDiscountReceived.toString()

                    // Once the adapter holds rows, onStart skips the fetch on later visits until
                    // pull-to-refresh.
                    historyAdapter.setOrderCompletedList(historyList)
                }
            },
            {
                it.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) {

                    // Logged before the view check, so the failure is recorded even when the
                    // screen has already closed.
                    Crashlytics.logException(it)
                    if(view == null) return@launch
                    showEmptyResult()
                    Toast.makeText(context, R.string.history_error_loading,Toast.LENGTH_LONG).show()
                }
            }
        )
    }

    /**
     * Each of the three panel methods makes exactly one of loading, content or empty visible and
     * hides the other two.
     */
    private fun showProgress(){
        requireView().findViewById<LinearLayout>(R.id.loadingContainer).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.contentContainer).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.emptyContainer).visibility = View.GONE
    }

    private fun hideProgress(){
        requireView().findViewById<LinearLayout>(R.id.contentContainer).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.loadingContainer).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.emptyContainer).visibility = View.GONE
    }

    fun showEmptyResult(){
        requireView().findViewById<LinearLayout>(R.id.emptyContainer).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.contentContainer).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.loadingContainer).visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The order is applied only when all three hold: RESULT_OK, this request code, and
        // non-null data.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == REQUEST_CODE_RESERVATION_ANSWERS){
                if(data != null){
                    // The extra is cast to OrderCompleted and handed to updateOrder so the
                    // matching row can take the returned values.
                    val orderCompleted = data.getSerializableExtra(OrderCompleted.EXTRA_ORDER_COMPLETED) as OrderCompleted
                    historyAdapter.updateOrder(orderCompleted)
                }

            }
        }
    }

}
