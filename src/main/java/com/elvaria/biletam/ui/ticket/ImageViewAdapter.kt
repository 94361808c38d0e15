/*
 * Shows a fixed list of image strings in a RecyclerView, one dialog_view_image_item per entry.
 * Each item loads its image into a PhotoView through GlideImageLoader, which is also given that
 * item's ProgressBar.
 */
package com.elvaria.biletam.ui.ticket

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.github.chrisbanes.photoview.PhotoView
import com.elvaria.biletam.R
import com.elvaria.biletam.glide.GlideImageLoader

/**
 * @param images: image list
 */
class ImageViewAdapter(val images: List<String>) :
    RecyclerView.Adapter<ImageViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.dialog_view_image_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The adapter position indexes the images list directly, so the positions line up with
        // getItemCount.
        holder.bind(images[position])
    }

    override fun getItemCount() = images.size

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * A new GlideImageLoader is built on every bind, and the views are looked up again each
         * time; load receives null as its second argument.
         */
        fun bind(image: String) {
            val imageViewHandler = GlideImageLoader(
                view.findViewById<PhotoView>(R.id.photo_view),
                view.findViewById<ProgressBar>(R.id.progressBar)
            )
            imageViewHandler.load(image, null)
        }
    }
}
