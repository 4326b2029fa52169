/*
 * Lists image files on external storage, either the whole tree or only the camera folder, with one
 * lazy top-down walk that skips hidden folders and keeps files by extension. Each match is mapped
 * to a model holding its path, size and modification time.
 */
package com.zaldarex.duplicatesfinder.model.repository

import android.os.Environment
import com.zaldarex.duplicatesfinder.model.entity.ImageModel
import com.zaldarex.duplicatesfinder.model.entity.PhotoModel
import java.io.File

private const val PATH_CAMERA_IMAGES = "/DCIM/Camera"

/**
 * Matched against the lowercased extension, so "JPG" counts too; a file with no extension never
 * matches.
 */
private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp")

class ImageRepository {

    fun getAllImages(): MutableList<ImageModel> =
        findImages(Environment.getExternalStorageDirectory())
            .map { ImageModel(it.absolutePath, it.length(), it.lastModified()) }
            .toMutableList()

    fun getCameraImages(): MutableList<PhotoModel> =
        findImages(File(Environment.getExternalStorageDirectory(), PATH_CAMERA_IMAGES))
            .map { PhotoModel(it.absolutePath, it.length(), it.lastModified()) }
            .toMutableList()

    /** Image files under [dir], hidden folders (thumbnails, caches) left out */
    private fun findImages(dir: File): Sequence<File> =
        dir.walkTopDown()
            .onEnter { !it.isHidden }
            .filter { it.isFile && it.extension.lowercase() in IMAGE_EXTENSIONS }
}
