package wash.rocket.xor.rocketwash.ui.main.washes.details.times

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * A FragmentStatePagerAdapter that keeps the live page fragments by position, so a subclass can
 * reach the pages currently built.
 */
@Suppress("DEPRECATION")
abstract class CachingFragmentStatePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    protected val registeredFragments: MutableMap<Int, Fragment> = HashMap()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        registeredFragments[position] = fragment
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        registeredFragments.remove(position)
        super.destroyItem(container, position, `object`)
    }
}
