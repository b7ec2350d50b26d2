package wash.rocket.xor.rocketwash.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import me.draveren.client.data.api.support.ApiSupportImpl
import me.rocketsoft.draveren.individual.base.R

import wash.rocket.xor.rocketwash.adapters.DialogRecyclerViewAdapter
import wash.rocket.xor.rocketwash.di.ComponentProvider
import wash.rocket.xor.rocketwash.model.DialogItem

/**
 * A full-screen list to pick one entry from: a toolbar with the title, the list, and a progress
 * bar shown until the subclass has loaded the entries. The subclass (Java) fills [list], sets
 * [adapter] on [recyclerView] in onActivityCreated and loads with [apiSupport].
 * The members are Java fields (lateinit), ready from onCreate (apiSupport) and onCreateView (views).
 */
open class Dialoglist : DialogFragment() {

    lateinit var list: MutableList<DialogItem>

    lateinit var adapter: DialogRecyclerViewAdapter

    lateinit var toolbar: Toolbar
        protected set

    lateinit var recyclerView: RecyclerView
        protected set

    lateinit var progressBar: ProgressBar
        protected set

    lateinit var apiSupport: ApiSupportImpl
        protected set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        apiSupport = ComponentProvider.getAppComponent().apiSupport
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated in the activity's (AppCompat) theme rather than the frameless dialog theme.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_list, container, false)
        toolbar = view.findViewById(R.id.toolbar)
        recyclerView = view.findViewById(R.id.recyclerView)
        progressBar = view.findViewById(R.id.progressBar)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        toolbar.setNavigationOnClickListener { dialog?.cancel() }
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Works after the dialog was dismissed too, as long as it is still attached.
     */
    fun showToastError(message: String?) {
        val context = activity?.applicationContext ?: return
        Toast.makeText(context, message ?: context.getString(R.string.error_unknown), Toast.LENGTH_LONG).show()
    }
}
