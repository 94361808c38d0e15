package com.elvaria.biletam

import android.app.Activity
import android.os.Looper
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import apiserver.ApiServer
import com.elvaria.biletam.data.AppDatabase
import org.junit.After
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Every test runs the app as Android starts it (the manifest's App, its Dagger graph, Room on the
 * shipped database) against the API replacement on a local port.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    val api: ApiServer get() = server

    /** Runs the main looper until [done] holds; network and Room answer from other threads. */
    fun idleUntil(seconds: Int = 10, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + seconds * 1000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        if (done != NEVER) throw AssertionError("still waiting after $seconds s")
    }

    /** Pulls the screen's list to refresh, as a finger would: the spinner shows, the listener runs. */
    fun pullToRefresh(activity: Activity): SwipeRefreshLayout =
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).also { swipe ->
            swipe.isRefreshing = true
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        }

    /** Lets the app settle for a moment. */
    fun settle() = idleUntil(1, NEVER)

    @After
    fun resetApp() {
        settle()
        // The database is a process-wide singleton; the next test's App gets a fresh copy.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.run {
            (get(null) as AppDatabase?)?.close()
            set(null, null)
        }
        server.users.clear()
        server.accounts.clear()
        server.sessions.clear()
        server.tickets.clear()
        server.images.clear()
        server.subscriptions.clear()
    }

    companion object {
        private val NEVER = { false }
        lateinit var server: ApiServer

        // Webservice reads its URL once per sandbox, when the first App builds its graph.
        @BeforeClass
        @JvmStatic
        fun startApi() {
            if (!::server.isInitialized) {
                server = ApiServer().start()
                System.setProperty("biletam.api.url", server.baseUrl)
            }
        }
    }
}
