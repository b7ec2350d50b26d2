/*
 * Describes a car by make-and-model name plus an optional nested Tag, each field mapped by Gson
 * from its JSON key.
 */
package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Car(
        @SerializedName("make_model_name")
        var make_model_name: String,

        @SerializedName("tag")
        val tag: Tag?
) : Serializable {
    data class Tag(
            @SerializedName("tag")
            var tag: String?,
            @SerializedName("id")
            var id: Long?
    ) : Serializable
}
