/*
 * Finds groups of duplicate images and keeps the grouping in storage. compare() zips the
 * repository's general images with its camera photos. Both lists are filtered by
 * removeNonexistentImages; the images are sorted by size, the photos are enriched, and camera
 * photos are removed from the general list. One Observable then groups the photos first and the
 * other images second. It emits a progress event for every item and then one final event that
 * holds all groups. mapImages converts those groups to GroupingResult and saves them in
 * DuplicatesImagesStorage, which getPhotoDuplicates reads back and cleanStorage empties.
 */
package com.zaldarex.duplicatesfinder.model.interactor

import com.zaldarex.duplicatesfinder.model.entity.BaseImageModel
import com.zaldarex.duplicatesfinder.model.entity.CompareProgress
import com.zaldarex.duplicatesfinder.model.entity.GroupingResult
import com.zaldarex.duplicatesfinder.model.entity.ImageModel
import com.zaldarex.duplicatesfinder.model.entity.PhotoModel
import com.zaldarex.duplicatesfinder.model.repository.ImageRepository
import com.zaldarex.duplicatesfinder.storage.DuplicatesImagesStorage
import com.zaldarex.duplicatesfinder.util.ImageUtil
import com.zaldarex.duplicatesfinder.util.isGroupAlreadyExists
import com.zaldarex.duplicatesfinder.util.isImageAlreadyCompared
import com.zaldarex.duplicatesfinder.util.removeCameraPhotosFromImages
import com.zaldarex.duplicatesfinder.util.removeNonexistentImages
import com.zaldarex.duplicatesfinder.util.sortImagesBySize

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.functions.BiFunction

import timber.log.Timber

class ImageInteractor(val imageRepository: ImageRepository,
                      val duplicatesImagesStorage: DuplicatesImagesStorage) {

    /**
     * Every stage is built with fromCallable or create, so each subscription reloads both lists
     * and runs the whole comparison again.
     */
    fun compare(): Observable<CompareProgress> {
        return getImagesDataWrapper()
                .flatMapObservable { compareImages(it) }
    }

    private fun getImagesDataWrapper(): Single<ImagesDataWrapper> {
        // The wrapper pairs the general list, after removeCameraPhotosFromImages, with the photo
        // list; compareImages adds both sizes to get the progress total.
        return getImages()
                .zipWith(getCameraImages(),
                        BiFunction<MutableList<ImageModel>, MutableList<PhotoModel>, ImagesDataWrapper> { allImages: MutableList<ImageModel>, cameraImages: MutableList<PhotoModel> ->
                            ImagesDataWrapper(removeCameraPhotosFromImages(allImages, cameraImages), cameraImages)
                        })
    }

    private data class ImagesDataWrapper(val allImages: MutableList<ImageModel>, val photos: MutableList<PhotoModel>)

    /**
     * Any error from the repository, the filtering or the sorting is logged and turned into an
     * empty list. A failed load therefore yields no image groups, and compare() does not fail.
     */
    private fun getImages(): Single<MutableList<ImageModel>> =
            Single.fromCallable { removeNonexistentImages(imageRepository.getAllImages()) }
                    .map { sortImagesBySize(it) }
                    .onErrorResumeNext { Timber.e(it); Single.fromCallable { ArrayList<ImageModel>() } }

    /**
     * Same fallback as getImages: a failure gives an empty photo list, so only general images are
     * compared.
     */
    private fun getCameraImages(): Single<MutableList<PhotoModel>> =
            Single.fromCallable { removeNonexistentImages(imageRepository.getCameraImages()) }
                    .map { ImageUtil.addDataToPhotos(it) }
                    .onErrorResumeNext { Timber.e(it); Single.fromCallable { ArrayList<PhotoModel>() } }

    /**
     * Example: with 3 photos and 5 images the total is 8. Photos report positions 1 to 3 and
     * images report 4 to 8, and then a final event follows with currentImage null.
     */
    private fun compareImages(dataWrapper: ImagesDataWrapper): Observable<CompareProgress> {
        return Observable.create<CompareProgress> { progressEmitter ->
            val allImages = dataWrapper.allImages
            val photos = dataWrapper.photos
            val imagesOnDeviceCount = allImages.size + photos.size
            val result: MutableList<Set<BaseImageModel>> = ArrayList()

            result.addAll(comparePhotos(progressEmitter, imagesOnDeviceCount, photos))
            // Photo groups come first in result and image groups after them; groups from the two
            // passes are never merged.
            result.addAll(compareImages(progressEmitter, imagesOnDeviceCount, allImages))

            // This is the only event that carries groups, and it is sent after both passes finish.
            progressEmitter.onNext(CompareProgress(imagesOnDeviceCount, null, result))
            progressEmitter.onComplete()
        }
    }

    private fun comparePhotos(progressEmitter: ObservableEmitter<CompareProgress>,
                              imagesOnDeviceCount: Int,
                              photos: MutableList<PhotoModel>): Collection<Set<BaseImageModel>> {
        val result: MutableList<MutableSet<PhotoModel>> = ArrayList()

        if (photos.isEmpty()) {
            return result
        }

        photos.forEach {
            // PhotoModel does not override equals, so indexOf finds this exact instance by a
            // linear search; the event reports it 1-based.
            val currentPhotoIndex = photos.indexOf(it)
            progressEmitter.onNext(CompareProgress(imagesOnDeviceCount, currentPhotoIndex + 1, null))

            // A photo that isImageAlreadyCompared finds in an existing group is not searched
            // again.
            if (isImageAlreadyCompared(result, it)) {
                Timber.w("Photo has been already checked")
            } else {
                Timber.d("Comparing photo: ${it.path} with others")
                val similarPhotosListByDate = ImageUtil.getSimilarPhotosListByDate(it, photos)
                // An empty similarity list means the photo has no matches, so no group is added
                // for it.
                if (similarPhotosListByDate.isNotEmpty()) {
                    if (isGroupAlreadyExists(result, similarPhotosListByDate)) {
                        Timber.w("Photo has been added to it's existed group")
                    } else {
                        result.add(similarPhotosListByDate)
                    }
                }
            }
        }

        return result
    }

    private fun compareImages(progressEmitter: ObservableEmitter<CompareProgress>,
                              imagesOnDeviceCount: Int,
                              allImages: MutableList<ImageModel>): Collection<Set<ImageModel>> {
        val result: MutableList<Set<ImageModel>> = ArrayList()

        allImages.forEach {
            // Progress for images continues after the photos
            val currentImageIndex = (imagesOnDeviceCount - allImages.size) + allImages.indexOf(it)
            // Example: with a total of 8 and 5 images, the image at index 0 reports 8 - 5 + 0 + 1
            // = 4.
            progressEmitter.onNext(CompareProgress(imagesOnDeviceCount, currentImageIndex + 1, null))

            if (isImageAlreadyCompared(result, it)) {
                Timber.w("Image has been already checked")
            } else {
                Timber.d("Comparing image: ${it.path} with others")
                val similarImagesList = ImageUtil.getSimilarImagesList(it, allImages)
                if (similarImagesList.isNotEmpty()) {
                    // Unlike comparePhotos, this pass adds the group without an
                    // isGroupAlreadyExists check.
                    result.add(similarImagesList)
                }
            }
        }

        return result
    }

    /**
     * Storage is overwritten only after the mapping succeeds, so a mapping error keeps the
     * previously stored result.
     */
    fun mapImages(duplicates: List<Set<BaseImageModel>>): Single<List<GroupingResult>> =
            Single.fromCallable { ImageUtil.mapImagesModelsToGroupingResult(duplicates) }
                    .doOnSuccess { duplicatesImagesStorage.setGroupingResult(it) }

    /**
     * Overwrites the stored result with an empty list, synchronously on the caller's thread.
     */
    fun cleanStorage() {
        duplicatesImagesStorage.setGroupingResult(emptyList())
    }

    /**
     * Returns whatever mapImages or cleanStorage last saved, read synchronously.
     */
    fun getPhotoDuplicates(): List<GroupingResult> {
        return duplicatesImagesStorage.getGroupingResult()
    }
}
