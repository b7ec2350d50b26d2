/*
 * Gives business code access to Android string resources and an online check through the injected
 * Context.
 */
package wash.rocket.xor.rocketwash.business.providers

import android.content.Context
import me.draveren.client.utils.isOnline

class AppProviderImpl(private val context: Context) : AppProvider {

    override fun getString(stringRes: Int): String = context.getString(stringRes)

    override fun isConnectionInternet(): Boolean = context.isOnline()
}
