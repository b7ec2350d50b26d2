/*
 * Base DTO identified only by its id, with equality and hashing keyed on it.
 */
package me.draveren.client.data.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class Item(
        @Expose
        @SerializedName("id")
        val id: Long
) : Serializable {

    override fun equals(other: Any?): Boolean {
        // Runtime class is ignored, so Items of different subclasses with equal ids compare equal.
        return if (other is Item) id == other.id else super.equals(other)
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
