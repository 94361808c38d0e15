/*
 * Tests the network layer's session rules against the local API. A request with no token signs in
 * as the guest first. A refused token drops a signed-in user back to the guest. A guest whose
 * session ended loses its token and signs in again on the next request. Unsuccessful responses
 * become the message shown. api.sessions maps each token the server issued to a user id, and the
 * guest's id is 0.
 */
package com.elvaria.biletam.api

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvaria.biletam.App
import com.elvaria.biletam.AppTestBase
import com.elvaria.biletam.MainActivity
import com.elvaria.biletam.R
import com.elvaria.biletam.dagger.DataModule
import com.elvaria.biletam.data.Ticket
import com.elvaria.biletam.data.User
import com.elvaria.biletam.utils.getResponseErrorResult
import com.google.android.material.navigation.NavigationView
import java.util.Date
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import retrofit2.Response

class SessionTest : AppTestBase() {

    /**
     * Puts one ticket on the server before the activity starts, so the first list load has exactly
     * one row to wait for.
     */
    private fun start(): Pair<MainActivity, RecyclerView> {
        api.tickets[1] = Ticket(1, 7, 1, 1L, null, 0, Date(), null, null, 1, 0, 100.0, null, null, "Билет", null, null)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return main to main.findViewById(R.id.recycler)
    }

    @Test
    fun requestWithoutTokenSignsInFirstAnd401DropsUserToGuest() {
        val (main, list) = start()
        // GET tickets needs a session: the list shows only if the request was repeated with it
        idleUntil { list.adapter!!.itemCount == 1 }
        val guest = App.userRepository.user!!
        assertEquals(0, guest.id)
        assertEquals(0, api.sessions[guest.token])

        api.users[5] = User(5, 0, "Пётр", null, null)
        // The stored token "expired" matches no session on the server, so requests made with it
        // are refused and the app falls back to the guest.
        App.userRepository.save(User(5, 0, "Пётр", null, "expired"))
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_home, 0)
        // Waits for the refusal to reach the repository, then settle lets the drawer header and
        // the guest layout update.
        idleUntil { App.userRepository.isGuest() }
        settle()
        assertEquals(0, App.userRepository.user!!.id)
        assertEquals(main.getString(R.string.nav_header_guest_name),
            main.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<TextView>(R.id.name).text.toString())
        assertTrue(main.findViewById<View>(R.id.guestLayout).isShown)
    }

    @Test
    fun guestWhoseSessionEndedKeepsGuestAndSignsInAgainOnNextRequest() {
        // Set before start, so the first list request goes out with a token the server doesn't
        // know.
        App.userRepository.user!!.token = "expired"
        val (main, list) = start()
        // the server's {"message": ...} is what the user is shown
        idleUntil { ShadowToast.getTextOfLatestToast() == "Требуется вход" }
        assertEquals(0, App.userRepository.user!!.id)
        // The guest keeps id 0 but loses its token, and no session exists until the next request.
        assertNull(App.userRepository.user!!.token)
        assertTrue(api.sessions.isEmpty())

        // The refresh sends a request without a token, which signs the guest in again; the new
        // token maps to 0.
        pullToRefresh(main)
        idleUntil { list.adapter!!.itemCount == 1 }
        assertEquals(0, api.sessions[App.userRepository.user!!.token])
    }

    @Test
    fun withNoStoredUserTheRequestSignsInTheGuest() {
        api.tickets[1] = Ticket(1, 7, 1, 1L, null, 0, Date(), null, null, 1, 0, 100.0, null, null, "Билет", null, null)
        App.userRepository.user = null
        // Built directly with the app's interceptor and Gson rather than taken from the graph, so
        // the interceptor alone has to sign in when no user is stored.
        val webservice = Webservice.create(App.appComponent.authInterceptor(), DataModule().provideGson())
        assertEquals("Билет", webservice.getTicket(1).execute().body()!!.name)
        // After the call the repository holds a user again, and the server maps that user's token
        // to the guest id 0.
        assertEquals(0, api.sessions[App.userRepository.user!!.token])
    }

    @Test
    fun errorResultIsServersMessageElseStatusLine() {
        // Builds a 404 "Not Found" with the given body and returns only the message that
        // getResponseErrorResult picks.
        fun error(body: String) = Response.error<Any>(
            body.toResponseBody("application/json".toMediaType()),
            okhttp3.Response.Builder().code(404).message("Not Found").protocol(Protocol.HTTP_1_1)
                .request(Request.Builder().url("http://127.0.0.1/").build()).build()
        ).getResponseErrorResult().message
        assertEquals("Билет не найден", error("""{"message":"Билет не найден"}"""))
        // Each of these bodies falls back to the status line. A JSON null message is dropped by
        // takeUnless, a missing key gives null, and the other bodies either throw inside Gson,
        // which the catch turns into null, or yield no object.
        listOf("""{"message":null}""", """{"error":"x"}""", """"text"""", "<html>Not Found</html>", "")
            .forEach { assertEquals(it, "404 Not Found", error(it)) }
    }
}
