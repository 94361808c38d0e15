/*
 * Streams a file as an image request body in 2048-byte chunks, posting a progress value to the
 * main thread before each chunk is written.
 */
package com.elvaria.biletam.api

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

class UploadRequestBody(private val file: File, private val listener: UploadProgressListener) : RequestBody() {

    override fun contentType(): MediaType? {
        return "image/*".toMediaTypeOrNull()
    }

    override fun contentLength(): Long {
        return file.length()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val length = contentLength()
        var uploaded = 0L

        try {
            file.inputStream().use { inputStream ->
                val bytes = ByteArray(2048)
                // The listener runs on the main looper, not on the thread that writes the body.
                val handler = Handler(Looper.getMainLooper())

                var read = inputStream.read(bytes)
                while (read != -1) {
                    // Posted before uploaded grows, so each value reflects the bytes sent before
                    // this chunk.
                    handler.post(ProgressUpdater(uploaded, length))
                    uploaded += read
                    sink.write(bytes, 0, read)
                    read = inputStream.read(bytes)
                }
            }
        } catch (e: Exception) {
            // The call fails with it, rather than sending a cut body as a whole one.
            throw e as? IOException ?: IOException(e)
        }
    }

    inner class ProgressUpdater(private val uploaded: Long, private val total: Long) : Runnable {
        override fun run() {
            // Reports the share still to send, not the share sent: a 4096-byte file yields 100
            // then 50, and 0 is never posted.
            listener.onUploadProgressUpdate((100 - uploaded * 100 / total).toInt())
        }
    }

    interface UploadProgressListener {
        fun onUploadProgressUpdate(percentage: Int)
    }
}
