/*
 * Process-wide holder of one ImageInteractor, built lazily on first use from a new ImageRepository
 * and DuplicatesImagesStorage. getInstance uses double-checked locking on a volatile field and
 * keeps the application context; getImageInteractor before getInstance throws NullPointerException
 * at the !!.
 */
package com.zaldarex.duplicatesfinder

import android.content.Context
import com.zaldarex.duplicatesfinder.model.interactor.ImageInteractor
import com.zaldarex.duplicatesfinder.model.repository.ImageRepository
import com.zaldarex.duplicatesfinder.storage.DuplicatesImagesStorage

class DuplicatesFinder private constructor(val context: Context) {

    private val imageInteractor by lazy {
        ImageInteractor(ImageRepository(), DuplicatesImagesStorage(context))
    }

    companion object {
        @Volatile
        private var instance: DuplicatesFinder? = null

        fun getInstance(context: Context): DuplicatesFinder =
            instance ?: synchronized(this) {
                instance ?: DuplicatesFinder(context.applicationContext).also { instance = it }
            }

        fun getImageInteractor(): ImageInteractor = instance!!.imageInteractor
    }
}
