/*
 * Image entry from the general list, grouped through ImageUtil.getSimilarImagesList.
 */
package com.zaldarex.duplicatesfinder.model.entity

class ImageModel(
    path: String? = null,
    imageSize: Long = 0,
    creationDate: Long = 0
) : BaseImageModel(path, imageSize, creationDate)
