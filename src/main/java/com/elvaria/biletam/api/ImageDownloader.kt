package com.elvaria.biletam.api

import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import com.elvaria.biletam.App
import com.elvaria.biletam.utils.getResponseErrorResult
import com.elvaria.biletam.utils.log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.awaitResponse

/**
 * used to download an image from server to specified ImageView.
 *
 * @param imageView [ImageView] component in which images will be placed
 * @param fullSize used to request large or small version of requested image. set 'true' to request large
 * @param progressBar progress bar used to visualize download progress
 * @param fileName file name that will be requested
 */
class ImageDownloader(private val imageView: ImageView, private val fullSize: Boolean, private val progressBar: ProgressBar?, private val fileName: String, private val scope: CoroutineScope)
    : DownloadResponseBody.ProgressListener {

    private val webservice = Webservice.Factory.create(App.appComponent.authInterceptor(), this)

    fun run() {
        scope.launch {
            try {
                val map = mutableMapOf("file" to fileName)
                if (!fullSize) {
                    map.putAll(arrayOf(
                        "width" to imageView.width.toString(),
                        "height" to imageView.height.toString())
                    )
                }

                imageView.isClickable = false
                progressBar?.visibility = View.VISIBLE

                val response = withContext(Dispatchers.IO) {
                    webservice.getImage(map).awaitResponse()
                }

                if (response.isSuccessful) {
                    imageView.isClickable = true
                    progressBar?.visibility = View.GONE
                    imageView.setImageBitmap(BitmapFactory.decodeStream(response.body()!!.byteStream()))
                } else
                    setError(response.getResponseErrorResult().message)
            } catch (e: Exception) {
                e.message.orEmpty().apply {
                    setError(this)
                    log(this)
                }
            }
        }
    }

    private fun setError(message: String) {
        imageView.isClickable = true
        progressBar?.visibility = View.GONE
        with(imageView) {
            scaleType = ImageView.ScaleType.CENTER
            setImageResource(android.R.drawable.ic_menu_report_image)
        }

        Toast.makeText(App.context, message, Toast.LENGTH_LONG).show()
    }

    override fun update(percentage: Int) {
        progressBar?.progress = percentage
    }
}
