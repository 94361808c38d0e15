package com.elvaria.biletam.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.ThumbnailUtils
import android.widget.ImageView
import java.io.FileOutputStream
import java.io.IOException

/**
 * Longest side, in pixels, of a photo that is uploaded.
 */
private const val MAX_IMAGE_SIZE = 1280
private const val JPEG_QUALITY = 85
/**
 * Thumbnail side used while the target view has not been laid out yet.
 */
private const val THUMBNAIL_SIZE = 256

/**
 * Scales the photo read from path down so that its longer side is at most MAX_IMAGE_SIZE,
 * keeping its proportions; a smaller photo is returned as it is.
 */
fun resizeImage(bitmap: Bitmap, @Suppress("UNUSED_PARAMETER") path: String): Bitmap {
    val longer = maxOf(bitmap.width, bitmap.height)
    if (longer <= MAX_IMAGE_SIZE) return bitmap
    val scale = MAX_IMAGE_SIZE.toFloat() / longer
    return Bitmap.createScaledBitmap(
        bitmap,
        maxOf(1, Math.round(bitmap.width * scale)),
        maxOf(1, Math.round(bitmap.height * scale)),
        true
    )
}

/**
 * Turns the bitmap upright as the EXIF orientation of the file at path says. The file must still
 * hold the original photo (saveImage writes no EXIF data).
 */
fun fixRotation(bitmap: Bitmap, path: String): Bitmap {
    val orientation = try {
        ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
    } catch (e: IOException) {
        log(e.message ?: "")
        ExifInterface.ORIENTATION_NORMAL
    }
    val degrees = when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90f
        ExifInterface.ORIENTATION_ROTATE_180 -> 180f
        ExifInterface.ORIENTATION_ROTATE_270 -> 270f
        else -> return bitmap
    }
    val matrix = Matrix().apply { postRotate(degrees) }
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}

/**
 * Writes the bitmap to path as a JPEG, replacing the file.
 */
fun saveImage(bitmap: Bitmap, path: String) {
    try {
        FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
    } catch (e: IOException) {
        log(e.message ?: "")
    }
}

/**
 * A thumbnail of the photo at path, cropped to the size of the view that will show it; null when
 * the file can't be decoded.
 */
fun getThumbnail(imageView: ImageView, path: String): Bitmap? {
    val width = imageView.width.takeIf { it > 0 } ?: THUMBNAIL_SIZE
    val height = imageView.height.takeIf { it > 0 } ?: THUMBNAIL_SIZE
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(path, options)
    var sampleSize = 1
    while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
        sampleSize *= 2
    }
    options.inSampleSize = sampleSize
    options.inJustDecodeBounds = false
    val bitmap = BitmapFactory.decodeFile(path, options) ?: return null
    return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
}
