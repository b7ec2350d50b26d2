/*
 * Implements AppProvider by passing string lookups and the online check to the wrapped Android
 * Context.
 */
package me.draveren.client.providers

import android.content.Context
import me.draveren.client.utils.isOnline

class AppProviderImpl(private val context: Context) :
    AppProvider {

    override fun getString(stringRes: Int): String =
        context.getString(stringRes)

    override fun isConnectionInternet(): Boolean {
        return this.context.isOnline()
    }
}
