/*
 * Orders ImageModel values ascending by imageSize, returning -1, 0 or 1; sortImagesBySize sorts
 * with it.
 */
package com.zaldarex.duplicatesfinder.util

import com.zaldarex.duplicatesfinder.model.entity.ImageModel

import java.util.Comparator

class ImageSizeComparator : Comparator<ImageModel> {
    override fun compare(o1: ImageModel, o2: ImageModel): Int {
        return if (o1.imageSize < o2.imageSize) {
            -1
        } else if (o1.imageSize == o2.imageSize) {
            0
        } else 1
    }

}
