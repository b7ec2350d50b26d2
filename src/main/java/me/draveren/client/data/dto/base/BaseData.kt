/*
 * Serializable Gson payload with one optional "result" string, open for subclasses to extend.
 */
package me.draveren.client.data.dto.base

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class BaseData(@SerializedName("result") var result: String? = null) : Serializable
