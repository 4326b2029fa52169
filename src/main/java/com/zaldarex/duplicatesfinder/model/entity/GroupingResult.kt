/*
 * Group of duplicate images that Gson reads and writes under the JSON key duplicates_images.
 */
package com.zaldarex.duplicatesfinder.model.entity

import com.google.gson.annotations.SerializedName

data class GroupingResult(
        @SerializedName("duplicates_images")
        val duplicates: MutableList<ImageModel>
)
