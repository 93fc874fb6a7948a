/*
 * Models a list of results of any type together with the filters offered for them, and the
 * requests that carry chosen filter values back. A FilterWrapper holds a nullable multiselect and
 * a nullable range; Filter describes the available values while FiltersRequest holds the
 * selection. Every class here is Serializable.
 */
package com.mivatia.clutch.rewrite.data.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FilteredResults<Results> (
    val results:List<Results>?,
    val filters:List<FilterWrapper>?
):Serializable {
    data class FilterWrapper(
        val multiselect:Filter.MultiSelect?,
        val range:Filter.Range?
    ):Serializable
    data class Value(
        val value:String,
        val label:String
    ):Serializable
    sealed class FiltersRequest(
        // Empty JSON name keeps this field from clashing with the subclasses' own "name" field
        @SerializedName("")
        open val name:String
    ):Serializable {
        /**
         * Bounds are mutable and start null, so either end of a range may be left unset or filled
         * in later.
         */
        data class RangeRequest(
            override val name: String,
            var selectedMin:String? = null,
            var selectedMax:String? = null
        ):FiltersRequest(name)
        /**
         * Selected values form a Set, so repeated values collapse to one.
         */
        data class MultiSelectRequest(
            override val name: String,
            val selectedValues:Set<String>
        ):FiltersRequest(name)
    }

    sealed class Filter:Serializable
    {
        data class Range(
            val name:String,
            val label:String,
            val values:List<Value>,
            val selectedMin:String,
            val selectedMax:String,
            ):Filter()
        data class MultiSelect(
            val name:String,
            val label:String,
            val values:List<Value>,
            val selectedValues:List<String>? = null
        ):Filter()
    }
}
