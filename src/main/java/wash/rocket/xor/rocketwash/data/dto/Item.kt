/*
 * Base for Serializable records identified by a Long id, whose equality and hash code depend only
 * on that id.
 */
package wash.rocket.xor.rocketwash.data.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class Item(@SerializedName("id") @Expose val id: Long
) : Serializable {

    override fun equals(other: Any?): Boolean {
        // Any two Item instances with the same id are equal, even when they are different
        // subclasses. For non-Item values, including null, super.equals compares identity and
        // returns false.
        return if (other is Item) {
            this.id == other.id
        } else {
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
