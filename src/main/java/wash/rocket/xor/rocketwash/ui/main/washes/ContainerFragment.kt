/*
 * Shows one of three child screens, chosen by the enum stored in its arguments, inside the content
 * container. It keeps the activity toolbar's title and up arrow in step with the child back stack.
 * Instances must come from newInstance so the argument exists, and initFragment reads it only on
 * the first view creation. Back presses and up clicks go to the visible child first, then pop the
 * child stack, then fall through to the base class. Location updates reach the root child and also
 * the visible child when that is a different fragment.
 */
package wash.rocket.xor.rocketwash.ui.main.washes

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.rocketwash.ui.BaseFragment
import wash.rocket.xor.rocketwash.ui.main.history.HistoryFragment
import wash.rocket.xor.rocketwash.ui.main.profile.ProfileFragment
import wash.rocket.xor.rocketwash.util.getLastFragment

class ContainerFragment @Deprecated("Use newInstance()") constructor(): BaseFragment() {
    enum class TypeFragment { WASHES, PROFILE,HISTORY }

    /**
     * Root child built from the argument, kept so the title and location updates can still reach
     * it while another child is on top.
     */
    private var fragment: BaseFragment? = null
    /**
     * Stops the root child from being created and added again when the view is recreated on the
     * same instance.
     */
    private var isFirstStarted = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this, onOptionsItemSelected never receives the up-button click.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_washes_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initFragment()
        initListeners()
    }

    override fun onStart() {
        super.onStart()
        // Refreshed on each start so the title and up arrow match whichever child is current.
        updateToolbar()
    }

    private fun getFragmentByType(typeFragment: TypeFragment): BaseFragment = when (typeFragment) {
        TypeFragment.WASHES -> NearestWashServicesFragment.newInstance()
        TypeFragment.PROFILE -> ProfileFragment()
        TypeFragment.HISTORY -> HistoryFragment()
    }

    private fun initFragment() {
        if (isFirstStarted) {
            // Throws if the fragment was built without newInstance, because arguments are then
            // null.
            val typeFragment = this.arguments!!.getSerializable(KEY_TYPE_FRAGMENT) as TypeFragment
            fragment = getFragmentByType(typeFragment)
            changeContentFragment(fragment!!, true)
            isFirstStarted = false
        }
    }

    private fun initListeners() {
        // Every push or pop on the child stack recomputes the title and the up arrow.
        childFragmentManager.addOnBackStackChangedListener {
            updateToolbar()
        }
    }

    override fun getTitle(context: Context): String {
        // Prefers the last child in the manager, then the root child, then an empty string.
        return (childFragmentManager.getLastFragment() as? BaseFragment)?.getTitle(context)
            ?: fragment?.getTitle(context)
            ?: ""
    }

    private fun updateToolbar() {
        // A size above one means something sits over the root; for example, root plus one pushed
        // screen gives 2, so the arrow shows.
        val isNeedToDisplayBackButton = childFragmentManager.fragments.size > 1
        setActivityTitle(getTitle(context!!))
        setBackButton(isNeedToDisplayBackButton)
    }

    private fun setBackButton(backToolbarButton: Boolean) {
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(
                backToolbarButton
        )
    }

    private fun changeContentFragment(fragment: Fragment, replace: Boolean) {
        // Calling this again for a fragment that is already added does nothing.
        if (fragment.isAdded) return

        val transaction = childFragmentManager.beginTransaction()

        when {
            // commitAllowingStateLoss does not throw after state is saved, but the change may be
            // lost when state is restored.
            replace -> transaction.replace(requireView().findViewById<FrameLayout>(R.id.contentContainer).id, fragment)
                .commitAllowingStateLoss()
            else -> {
                // In the attach path, whatever currently fills the container is detached before
                // the given fragment is attached.
                childFragmentManager
                    .findFragmentById(requireView().findViewById<FrameLayout>(R.id.contentContainer).id)?.apply {
                        transaction.detach(this)
                    }
                transaction.attach(fragment).commitAllowingStateLoss()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The result of onBackPress is ignored; the base class result is returned.
            android.R.id.home -> onBackPress()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onLocationUpdated(location: Location) {
        super.onLocationUpdated(location)
        fragment?.onLocationUpdated(location)
        // The identity check stops the root from receiving the same update twice when it is also
        // the visible child.
        getCurrentFragment()?.takeIf { it !== fragment }?.onLocationUpdated(location)
    }

    override fun onBackPress(): Boolean {
        // A child that handles back itself wins; otherwise the child stack is popped if deeper
        // than one.
        return if (getCurrentFragment()?.onBackPress() == true) {
            true
        } else if (childFragmentManager.fragments.size > 1) {
            childFragmentManager.popBackStack()
            true
        } else {
            super.onBackPress()
        }
    }

    private fun getCurrentFragment(): BaseFragment? {
        // requireView throws if called while the view does not exist.
        return requireView().findViewById<FrameLayout>(R.id.contentContainer)?.let {
            childFragmentManager.findFragmentById(it.id) as? BaseFragment
        }
    }

    companion object {

        private val TAG = ContainerFragment::class.java.simpleName
        private val KEY_TYPE_FRAGMENT = "$TAG-KEY_TYPE_FRAGMENT"

        fun newInstance(typeFragment: TypeFragment) = ContainerFragment().apply {
            arguments =  Bundle().apply {
                putSerializable(KEY_TYPE_FRAGMENT, typeFragment)
            }
        }

    }
}
