/*
 * Gives access to string resources by id and reports whether the internet is reachable.
 */
package me.draveren.client.providers

interface AppProvider {

    fun getString(stringRes: Int): String

    fun isConnectionInternet(): Boolean
}
