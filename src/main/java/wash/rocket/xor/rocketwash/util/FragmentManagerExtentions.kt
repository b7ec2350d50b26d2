/*
 * Looks up the first or last fragment, giving null whenever the back stack is empty.
 */
package wash.rocket.xor.rocketwash.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

fun FragmentManager.getFirstFragment(): Fragment? {
    return if (backStackEntryCount > 0) fragments.first() else null
}

fun FragmentManager.getLastFragment(): Fragment? {
    return if (backStackEntryCount > 0) fragments.last() else null
}

/**
 * A last fragment of another type also gives null.
 */
inline fun <reified T : Fragment> FragmentManager.getLastFragmentByClass() = getLastFragment() as? T
