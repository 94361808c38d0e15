/*
 * Wraps a response body so that reading it reports progress, in whole percent, to a
 * ProgressListener; the content type and length come straight from the wrapped body.
 */
package com.elvaria.biletam.api

import java.io.IOException
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

class DownloadResponseBody(private val responseBody: ResponseBody, private val listener: ProgressListener) : ResponseBody() {
    private var bufferedSource: BufferedSource? = null

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun source(): BufferedSource {
        // Built once and cached, so later calls return the same buffered source and the byte count
        // keeps running.
        if (bufferedSource == null)
            bufferedSource = source(responseBody.source()).buffer()

        return bufferedSource as BufferedSource
    }

    // wraps the source so that every read reports the download progress in percent, when the
    // length is known
    private fun source(delegate: Source): Source {
        return object : ForwardingSource(delegate) {
            var totalBytesRead = 0L
            val fileLength = contentLength()

            @Throws(IOException::class)
            override fun read(sink: Buffer, byteCount: Long): Long {
                val read = super.read(sink, byteCount)

                if (read != -1L && fileLength > 0) {
                    totalBytesRead += read
                    // Counts cumulative bytes: with fileLength 1000 and reads of 250 then 500, the
                    // updates are 25 then 75. An unknown length of -1 gives no updates.
                    listener.update((100 * totalBytesRead / fileLength).toInt())
                }

                return read
            }
        }
    }

    interface ProgressListener {
        fun update(percentage: Int)
    }
}
