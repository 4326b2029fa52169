/*
 * Serializable base for image entries, carrying an optional path, a size and a creation date.
 */
package com.zaldarex.duplicatesfinder.model.entity

import java.io.Serializable

abstract class BaseImageModel(
    val path: String? = null,
    var imageSize: Long = 0,
    var creationDate: Long = 0
) : Serializable
