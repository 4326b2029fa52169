/*
 * Top-level helpers that prune image lists, compare two files by on-disk length or last-modified
 * time, and track which images already belong to result groups. The two removal functions mutate
 * the list they receive through its iterator and return that same list, so the caller's own
 * reference sees the change. isImageAlreadyCompared and isGroupAlreadyExists scan every group
 * linearly using equals. isGroupAlreadyExists also merges the new matches into the first group
 * that shares an image with them.
 */
package com.zaldarex.duplicatesfinder.util

import com.zaldarex.duplicatesfinder.Constants.MAX_COMPARE_IMAGES_TIME_DIFFERENCE_MS
import com.zaldarex.duplicatesfinder.model.entity.BaseImageModel
import com.zaldarex.duplicatesfinder.model.entity.ImageModel
import com.zaldarex.duplicatesfinder.model.entity.PhotoModel

import java.io.File
import java.util.Collections

import kotlin.math.abs

import org.joda.time.DateTime
import org.joda.time.Seconds

/**
 * Drops, in place, every entry whose path no longer exists on disk.
 */
fun <T : BaseImageModel> removeNonexistentImages(images: MutableList<T>): MutableList<T> {
    val mutableIterator = images.iterator()
    while (mutableIterator.hasNext()) {
        val image = mutableIterator.next()
        if (!File(image.path).exists()) {
            mutableIterator.remove()
        }
    }
    return images
}

/**
 * Nested scan that removes an image when any photo has the same path, costing images × photos path
 * comparisons.
 */
fun removeCameraPhotosFromImages(images: MutableList<ImageModel>, photos: List<PhotoModel>): MutableList<ImageModel> {
    val mutableIterator = images.iterator()
    while (mutableIterator.hasNext()) {
        val image = mutableIterator.next()
        for (item in photos) {
            if (item.path == image.path) {
                mutableIterator.remove()
                // Stops after the first match because the iterator allows only one remove per
                // next.
                break
            }
        }
    }
    return images
}

fun areFilesModifiedDatesIsClose(firstImagePath: String, secondImagePath: String): Boolean {
    val firstModifiedDate: DateTime = getFileModifiedDate(firstImagePath)
    val secondModifiedDate: DateTime = getFileModifiedDate(secondImagePath)
    // secondsBetween truncates to whole seconds, so a 1.9 s gap counts as 1 s, which is 1000 ms;
    // abs makes the argument order irrelevant.
    val seconds = Seconds.secondsBetween(firstModifiedDate, secondModifiedDate)
    return abs(seconds.seconds) * 1000L < MAX_COMPARE_IMAGES_TIME_DIFFERENCE_MS
}

private fun getFileModifiedDate(filePath: String): DateTime {
    val file = File(filePath)
    // File.lastModified gives 0 for a missing file, so two missing files have equal dates and
    // count as close.
    return DateTime(file.lastModified())
}

fun compareFilesSize(firstImagePath: String, secondImagePath: String): Int {
    val firstFileSize = getFilesSize(firstImagePath)
    val secondFileSize = getFilesSize(secondImagePath)
    return when {
        firstFileSize < secondFileSize -> -1
        firstFileSize == secondFileSize -> 0
        else -> 1
    }
}

/**
 * A missing file counts as size 0, so two missing files compare as equal.
 */
private fun getFilesSize(filePath: String): Long {
    val file = File(filePath)
    return if (file.exists()) {
        file.length()
    } else 0L
}

fun isImageAlreadyCompared(result: List<Set<BaseImageModel>>, image: BaseImageModel): Boolean {
    result.forEach { set: Set<BaseImageModel> ->
        set.forEach { item: BaseImageModel ->
            if (item == image) {
                return true
            }
        }
    }
    return false
}

fun <T : BaseImageModel> isGroupAlreadyExists(searchResult: List<MutableSet<T>>, matches: Set<T>): Boolean {
    searchResult.forEach {
        it.forEach { processedImage ->
            matches.forEach { match ->
                if (match == processedImage) {
                    // Merges all matches into the first existing group that shares any image, then
                    // stops searching.
                    it.addAll(matches)
                    return true
                }
            }
        }
    }
    return false
}

fun sortImagesBySize(images: MutableList<ImageModel>): MutableList<ImageModel> {
    Collections.sort(images, ImageSizeComparator())
    return images
}
