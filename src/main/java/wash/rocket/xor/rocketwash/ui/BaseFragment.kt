package wash.rocket.xor.rocketwash.ui

import android.content.Context
import android.location.Location
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import me.draveren.client.data.api.support.ApiSupportImpl
import me.rocketsoft.draveren.individual.base.R

import wash.rocket.xor.rocketwash.business.repositories.session.SessionRepository
import wash.rocket.xor.rocketwash.di.ComponentProvider
import wash.rocket.xor.rocketwash.util.Preferences

open class BaseFragment : Fragment() {

    @Suppress("PropertyName")
    val TAG: String
        get() = javaClass.simpleName

    /**
     * The title of this screen; 0 means none.
     */
    open val titleRes: Int = 0

    /**
     * The last device location handed to this fragment, null until the first one.
     */
    var location: Location? = null
        private set

    val preferences: Preferences
        get() = ComponentProvider.getAppComponent().preferences

    val sessionRepository: SessionRepository
        get() = ComponentProvider.getAppComponent().getSessionRepository()

    val apiSupport: ApiSupportImpl
        get() = ComponentProvider.getAppComponent().apiSupport

    open fun getTitle(context: Context): String = if (titleRes != 0) context.getString(titleRes) else ""

    fun setActivityTitle(title: String) {
        (activity as? AppCompatActivity)?.supportActionBar?.title = title
    }

    /**
     * Called by the host whenever the device location changes; overrides must call super, which
     * keeps it in [location].
     */
    open fun onLocationUpdated(location: Location) {
        this.location = location
    }

    /**
     * Returns true when this fragment consumed the back press.
     */
    open fun onBackPress(): Boolean = false

    fun showToastError(message: String?) {
        val context = context ?: return
        Toast.makeText(context, message ?: context.getString(R.string.error_unknown), Toast.LENGTH_LONG).show()
    }

    fun showToastError(@StringRes messageRes: Int) {
        val context = context ?: return
        Toast.makeText(context, messageRes, Toast.LENGTH_LONG).show()
    }
}
