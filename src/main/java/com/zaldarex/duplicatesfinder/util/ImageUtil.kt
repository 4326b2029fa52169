/*
 * Decodes rotated thumbnails, fills photo metadata from EXIF and file length, and groups photos by
 * close EXIF times and images by equal file length. Thumbnail decoding reads only the bounds
 * first, picks a sample size from the larger view side, decodes the pixels, then rotates by the
 * EXIF orientation. getSimilarImagesList expects allImages ordered by ascending file length so it
 * can stop at the first differing size. mapImagesModelsToGroupingResult converts the found sets
 * into GroupingResult lists.
 */
package com.zaldarex.duplicatesfinder.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface

import com.zaldarex.duplicatesfinder.Constants.MAX_COMPARE_IMAGES_TIME_DIFFERENCE_MS
import com.zaldarex.duplicatesfinder.model.entity.BaseImageModel
import com.zaldarex.duplicatesfinder.model.entity.GroupingResult
import com.zaldarex.duplicatesfinder.model.entity.ImageModel
import com.zaldarex.duplicatesfinder.model.entity.PhotoModel

import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.math.abs

import timber.log.Timber

object ImageUtil {

    /**
     * Получение эскиза фото из файла с поворотом
     *
     * @param path       путь
     * @param viewWidth  ширина экрана
     * @param viewHeight высота экрана
     * @return битмап с фото или null в случае проблем
     */
    fun decodeThumbBitmapForFile(path: String, viewWidth: Int, viewHeight: Int): Bitmap? {
        var exif: ExifInterface? = null
        try {
            // If EXIF cannot be read, exif stays null and the thumbnail is returned unrotated.
            exif = ExifInterface(path)
        } catch (ex: Exception) {
            exif = null
        }
        try {
            // Получаем ориентацию фотки
            var deg = 0
            if (exif != null) {
                val orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED)
                // Orientation values other than the three rotations, including flips and
                // undefined, give 0 degrees.
                deg = when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> 0
                }
            }
            // Декодим эскиз
            val options = BitmapFactory.Options()
            // This pass loads no pixels and only fills outWidth and outHeight.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            // outHeight stays negative when the file cannot be decoded, so null is returned.
            if (options.outHeight < 0) {
                return null
            }
            // For example, a 4000×3000 file with a 1080×1920 view gives scale 3; BitmapFactory
            // then rounds the sample size down to a power of two.
            options.inSampleSize =
                    computeScale(options, viewWidth, viewHeight)
            options.inJustDecodeBounds = false
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            // src may be null here; getRotatedImage passes null through unchanged.
            val src = BitmapFactory.decodeFile(path, options)
            // Возвращаем эскиз с учетом его поворота
            return getRotatedImage(src, deg)
        } catch (ex: Exception) {
            // Any failure during decoding or rotation ends in null.
            ex.printStackTrace()
        }
        return null
    }

    private fun getRotatedImage(src: Bitmap?, deg: Int): Bitmap? {
        // A null bitmap or zero rotation is returned as is, with no copy made.
        if (src == null || deg == 0) return src
        val srcWidth = src.getWidth()
        val srcHeight = src.getHeight()
        val m = Matrix()
        // изменяем ориентацию фото на матрице
        m.postRotate(deg.toFloat(), (srcWidth / 2).toFloat(), (srcHeight / 2).toFloat())
        // создаем повернутое фото
        val res = Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, m, true)
        // createBitmap can return the source itself, so the source is recycled only when a new
        // bitmap was produced.
        if (res !== src) src.recycle()
        return res
    }

    /**
     * Получение коэффицента шкалирования фотки
     *
     * @param options    настройки, где находятся нужные параметры фотки
     * @param viewWidth  ширина экрана
     * @param viewHeight высота экрана
     * @return коэффицент шкалирования фото
     */
    private fun computeScale(options: BitmapFactory.Options, viewWidth: Int, viewHeight: Int): Int {
        val scale: Int
        val w = options.outWidth
        val h = options.outHeight
        // The larger view side bounds both image sides, so the result fits a square of that size.
        val size = Math.max(viewHeight, viewWidth)
        if (w > size || h > size) {
            // Each ratio is rounded up, and the larger one wins; images that already fit keep
            // scale 1.
            val sx = Math.ceil((w / size.toFloat()).toDouble()).toFloat()
            val sy = Math.ceil((h / size.toFloat()).toDouble()).toFloat()
            scale = Math.max(Math.ceil(Math.max(sx, sy).toDouble()), 1.0).toFloat().toInt()
        } else {
            scale = 1
        }
        return scale
    }

    /**
     * Fills each photo in place; an exception leaves that photo's fields untouched, and the loop
     * goes on to the next photo.
     */
    fun addDataToPhotos(list: MutableList<PhotoModel>): MutableList<PhotoModel> {
        for (item in list) {
            try {
                item.creationDate = getPhotoCreationTime(File(item.path))
                item.imageSize = getPhotoSize(File(item.path))
            } catch (ex: Exception) {
            }
        }
        return list
    }

    private fun arePhotosCreationTimesIsClose(firstPhoto: PhotoModel, secondPhoto: PhotoModel): Boolean {
        // A photo without a readable date (creation time 0) is close to none
        return firstPhoto.creationDate != 0L && secondPhoto.creationDate != 0L &&
                abs(firstPhoto.creationDate - secondPhoto.creationDate) < MAX_COMPARE_IMAGES_TIME_DIFFERENCE_MS
    }

    /**
     * Pattern of the EXIF DateTime text, parsed in the default time zone.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US)

    private fun getPhotoCreationTime(photo: File): Long {
        try {
            val exif = ExifInterface(photo.absolutePath)
            // A missing tag or unparsable text ends in 0, which arePhotosCreationTimesIsClose
            // treats as having no date.
            val time = exif.getAttribute(ExifInterface.TAG_DATETIME)
            try {
                return simpleDateFormat.parse(time)?.time ?: 0
            } catch (ex: ParseException) {
                ex.printStackTrace()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return 0L
    }

    private fun getPhotoSize(photo: File): Long {
        return photo.length()
    }

    /**
     * Growth is chained: another photo joins if its time is close to the photo or to any photo
     * already joined, so the order of others matters. With A at 0, B at 0.8 and C at 1.6 of the
     * limit, [B, C] joins both, while [C, B] joins only B. Returns an empty set when nothing
     * joins; otherwise the set includes photo.
     */
    fun getSimilarPhotosListByDate(photo: PhotoModel, others: List<PhotoModel>): MutableSet<PhotoModel> {
        val similarPhotos = HashSet<PhotoModel>()
        if (photo.path == null) return similarPhotos
        val firstPhotoPath = photo.path
        others.forEach { other ->
            if (other.path == photo.path || other.path == null) return@forEach
            val secondPhotoPath = other.path
            // A fresh set each time holds photo plus the photos accepted so far.
            val previousSimilarPhotos = hashSetOf(photo)
            previousSimilarPhotos.addAll(similarPhotos)
            if (!arePhotosValidForComparing(previousSimilarPhotos, other)) {
                Timber.d("Photos %s and %s are not valid for compare", firstPhotoPath.takeLast(10), secondPhotoPath.takeLast(10))
                return@forEach
            }
            similarPhotos.add(other)
        }
        if (!similarPhotos.isEmpty()) similarPhotos.add(photo)
        return similarPhotos
    }

    private fun arePhotosValidForComparing(similarPhotos: HashSet<PhotoModel>, comparePhoto: PhotoModel): Boolean {
        similarPhotos.forEach {
            if (arePhotosCreationTimesIsClose(it, comparePhoto)) {
                return true
            }
        }
        return false
    }

    /**
     * Images with a null path are dropped, so a group can map to an empty list; each kept image
     * becomes a new ImageModel built from its path, size and date.
     */
    fun mapImagesModelsToGroupingResult(duplicates: List<Set<BaseImageModel>>): List<GroupingResult> {
        if (duplicates.isEmpty()) return emptyList()
        val result = ArrayList<GroupingResult>(duplicates.size)
        duplicates.forEach {
            val imagesList = ArrayList<ImageModel>(it.size)
            it.forEach { image ->
                if (image.path != null) {
                    imagesList.add(ImageModel(image.path, image.imageSize, image.creationDate))
                }
            }
            result.add(GroupingResult(imagesList))
        }
        return result
    }

    /**
     * Выдает список похожих изображений
     * Проходить весь список трудоемко, потому следует найти совпадение по размеру
     * и выйти из цикла, когда совпадения закончились, потому что список отсортирован по размеру
     */
    fun getSimilarImagesList(image: ImageModel, allImages: List<ImageModel>): Set<ImageModel> {
        val similarImages: MutableSet<ImageModel> = HashSet()
        if (image.path == null) return similarImages
        // The start index is found with equals, and both scans begin there; that entry is skipped
        // by the path check.
        val selectedImageViewIndex = allImages.indexOf(image)
        // Собираем все похожие фото в список (но не все, а заканчиваем, когда найдем только 1 различие)
        for (i in selectedImageViewIndex until allImages.size) {
            val item = allImages[i]
            if (item.path == image.path || item.path == null) continue
            // -1 means this item is larger than the image; in an ascending list every later item
            // is larger too, so the scan ends.
            val comparisonResult = compareFilesSize(image.path, item.path)
            if (comparisonResult == 0) {
                similarImages.add(item)
            } else if (comparisonResult < 0) {
                break
            }
        }
        // Аналогичное выше пишем для операции вниз
        for (i in selectedImageViewIndex downTo 0) {
            val item = allImages[i]
            if (item.path == image.path || item.path == null) continue
            val comparisonResult = compareFilesSize(image.path, item.path)
            if (comparisonResult == 0) {
                similarImages.add(item)
            } else if (comparisonResult > 0) {
                break
            }
        }
        // The image is added only when it has at least one match, so a lone image yields an empty
        // set.
        if (!similarImages.isEmpty()) similarImages.add(image)
        return similarImages
    }

}
