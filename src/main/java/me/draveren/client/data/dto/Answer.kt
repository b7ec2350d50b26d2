/*
 * Holds one review answer: a scale id set through the constructor, a star count and an optional
 * comment.
 */
package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Answer : Serializable {
    @SerializedName("review_scale_id")
    @set:Deprecated("use constructor\n      this field will be final")
    var review_scale_id: Int = 0

    /**
     * Starts at 1 until set.
     */
    @SerializedName("stars_count")
    var starsCount: Int = 1

    @SerializedName("comment")
    var comment: String? = null

    constructor(review_scale_id: Int) {
        this.review_scale_id = review_scale_id
    }
}
