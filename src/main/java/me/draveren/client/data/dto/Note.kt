package me.draveren.client.data.dto

import me.draveren.client.utils.toDateWithFormat

/**
 * Holds a note whose timestamps stay as strings and are parsed on demand as yyyy-MM-dd HH:mm:ss.
 */
class Note(
        val id: Long = 0,
        var title: String,
        var description: String,
        val createdAt: String,
        var updatedAt: String?) {

    fun isUpdated() = updatedAt != null

    /**
     * Returns null for a never-updated note instead of parsing.
     */
    fun getUpdatedDateTime() =
        if(updatedAt==null) null else toDateWithFormat(updatedAt!!, "yyyy-MM-dd HH:mm:ss")

    fun getCreatedDateTime() =
        toDateWithFormat(createdAt, "yyyy-MM-dd HH:mm:ss")

}
