package com.elvaria.biletam

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import apiserver.ApiServer
import java.io.File
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: the host's part and no more. Robolectric plays Android; this starts
 * the API replacement, points the app at it, starts the launcher activity (Robolectric creates
 * the manifest's App first), lets it settle and saves a picture of the screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/start.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The screen: $file")
        api.stop()
    }

    companion object {
        private lateinit var api: ApiServer

        // Before Robolectric creates App, whose graph builds the Webservice
        @BeforeClass
        @JvmStatic
        fun startApi() {
            api = ApiServer().start()
            System.setProperty("biletam.api.url", api.baseUrl)
        }
    }
}
