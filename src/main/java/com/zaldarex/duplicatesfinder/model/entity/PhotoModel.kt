/*
 * Camera photo entry, filled in by ImageUtil.addDataToPhotos and grouped apart from general
 * images.
 */
package com.zaldarex.duplicatesfinder.model.entity

class PhotoModel(
    path: String? = null,
    imageSize: Long = 0,
    creationDate: Long = 0
) : BaseImageModel(path, imageSize, creationDate)
