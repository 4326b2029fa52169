/*
 * During comparison result is null; the final event has null currentImage and carries every group.
 */
package com.zaldarex.duplicatesfinder.model.entity

data class CompareProgress(val totalImages: Int, val currentImage: Int?, val result: List<Set<BaseImageModel>>?)
