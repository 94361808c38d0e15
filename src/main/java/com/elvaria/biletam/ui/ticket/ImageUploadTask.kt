/*
 * Processes the photo in the activity's current slot and hands it to the view model for upload.
 * run shows the processing bar and blocks clicks, then off the main thread resizes, rotates and
 * overwrites the file at curImagePath and builds a thumbnail, which is shown once back on the main
 * thread. The upload starts last, with the activity as progress listener.
 */
package com.elvaria.biletam.ui.ticket

import android.graphics.BitmapFactory
import android.view.View
import com.elvaria.biletam.utils.fixRotation
import com.elvaria.biletam.utils.getThumbnail
import com.elvaria.biletam.utils.resizeImage
import com.elvaria.biletam.utils.saveImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ImageUploadTask(private val activity: EditTicketActivity) {

    suspend fun run() {
        activity.curImageProcessProgress.visibility = View.VISIBLE
        activity.curImageView.isClickable = false
        withContext(Dispatchers.Default) {
            // Resize, fix rotation and save the original picture
            val path = activity.curImagePath
            saveImage(fixRotation(resizeImage(BitmapFactory.decodeFile(path), path), path), path)
            // Generate a thumbnail out of it
            getThumbnail(activity.curImageView, path)
        }?.run { activity.curImageView.setImageBitmap(this) }
        activity.curImageView.tag = activity.curImagePath
        activity.curImageProcessProgress.visibility = View.GONE
        activity.curImageView.isClickable = true
        activity.curImageUploadProgress.visibility = View.VISIBLE
        // Upload progress and the result reach the activity through its callbacks and observer.
        activity.viewModel.uploadImage(activity.curImagePath, activity)
    }
}
