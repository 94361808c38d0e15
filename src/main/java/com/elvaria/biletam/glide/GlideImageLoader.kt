package com.elvaria.biletam.glide

import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.elvaria.biletam.api.Webservice

/**
 * Loads an image that the API serves by file name into imageView. progressBar, when given, shows
 * while the image loads; a failed load shows android.R.drawable.ic_menu_report_image.
 */
class GlideImageLoader(private val imageView: ImageView, private val progressBar: ProgressBar?) {

    /**
     * options, when not null, are applied last, so they win over the error image set here.
     */
    fun load(fileName: String, options: RequestOptions?) {
        progressBar?.visibility = View.VISIBLE
        var request = Glide.with(imageView)
            .load("${Webservice.BASE_URL}images?file=${Uri.encode(fileName)}")
            .error(android.R.drawable.ic_menu_report_image)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    progressBar?.visibility = View.GONE
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    progressBar?.visibility = View.GONE
                    return false
                }
            })
        if (options != null) request = request.apply(options)
        request.into(imageView)
    }
}
