/*
 * Drives sign-in through Robolectric the way a user would. A guest starts the main activity, opens
 * the home page and taps sign-up. The intent that tap started is used to build the auth activity.
 * A provider's reply is played by clicking a provider button and feeding a result back for the
 * request that click started. Each test then follows the effect through the fake server in api,
 * the user repository, the drawer header and the guest and registered layouts. Finally it reruns
 * the application's onCreate to check what survives a restart.
 */
package com.elvaria.biletam.ui.auth

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.elvaria.biletam.App
import com.elvaria.biletam.AppTestBase
import com.elvaria.biletam.MainActivity
import com.elvaria.biletam.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.material.navigation.NavigationView
import com.vk.api.sdk.VK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class AuthTest : AppTestBase() {

    /** The guest opens My tickets and taps the sign-up button. */
    private fun openSignIn(): Pair<MainActivity, AuthActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for the guest session's token first, so the home page opens with a user that
        // already has one.
        idleUntil { App.userRepository.user!!.token != null }
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_home, 0)
        settle()
        main.findViewById<View>(R.id.signup).performClick()
        // The auth activity is built from the intent main actually started, so it gets whatever
        // extras the sign-up button put there.
        return main to Robolectric.buildActivity(AuthActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /** Plays the provider: answers the request the tapped button started. */
    private fun answer(auth: AuthActivity, button: Int, data: Intent) {
        auth.findViewById<View>(button).performClick()
        // receiveResult matches the result to the pending request, so it is given the very intent
        // that request started rather than a new one.
        shadowOf(auth).receiveResult(shadowOf(auth).nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
    }

    /**
     * Reads a text field from the first header view of the navigation drawer.
     */
    private fun header(main: MainActivity, id: Int) =
        main.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<TextView>(id).text.toString()

    @Test
    fun googleSignInRefusedShowsMessageThenAcceptedSwitchesUserAndFetchesSubscription() {
        val (main, auth) = openSignIn()
        // This first answer carries an id, a name and an e-mail but no id token, and the screen
        // must refuse it.
        val account = Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-1")
            .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Анна").putExtra(GoogleSignIn.EXTRA_EMAIL, "anna@example.com")
        answer(auth, R.id.google, account)
        val error = auth.findViewById<TextView>(R.id.error)
        idleUntil { error.isShown }
        assertEquals("Вход не подтверждён: нет токена или идентификатора аккаунта", error.text.toString())
        // After the refusal the screen stays open and the Google button is enabled again, so a
        // retry is possible.
        assertFalse(auth.isFinishing)
        assertTrue(auth.findViewById<View>(R.id.google).isEnabled)

        // putExtra changes the same Intent, so the second answer is the first one plus the id
        // token.
        answer(auth, R.id.google, account.putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-token"))
        idleUntil { auth.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(auth).resultCode)
        // The fake server's accounts are keyed by provider and external id: Google is 0 here and
        // VK is 1 in the logout test.
        val id = api.accounts[0 to "g-1"]!!
        assertEquals(id, App.userRepository.user!!.id)
        // Waits until the server holds a subscription for the new id, which sign-in fetches,
        // before the header and layouts are checked.
        idleUntil { api.subscriptions[id] != null }
        settle()
        assertEquals("Анна", header(main, R.id.name))
        assertEquals("anna@example.com", header(main, R.id.email))
        assertFalse(main.findViewById<View>(R.id.guestLayout).isShown)
        assertTrue(main.findViewById<View>(R.id.registeredUserLayout).isShown)
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_subscription, 0)
        settle()
        assertTrue(main.findViewById<View>(R.id.registeredUserLayout).isShown)

        // Rerunning onCreate rebuilds the app's state, so the name can only come from what the
        // sign-in persisted.
        RuntimeEnvironment.getApplication().onCreate() // the app started again
        assertEquals("Анна", App.userRepository.user!!.name)
    }

    @Test
    fun logoutEndsSessionAndStaysGuestAfterRestart() {
        val (main, auth) = openSignIn()
        answer(auth, R.id.vk, Intent().putExtra(VK.EXTRA_ACCESS_TOKEN, "vk-token").putExtra(VK.EXTRA_USER_ID, "77"))
        idleUntil { auth.isFinishing }
        val id = api.accounts[1 to "77"]!!
        assertEquals(id, App.userRepository.user!!.id)
        val logout = main.menu!!.findItem(R.id.action_logout)
        // the sign-in's own requests (subscription, my tickets) are answered first
        idleUntil { logout.isVisible && api.subscriptions[id] != null && main.findViewById<View>(R.id.no_results_text).isShown }
        settle()

        main.menu!!.performIdentifierAction(R.id.action_logout, 0)
        // Waits until the user is a guest again and no loading spinner shows.
        idleUntil { App.userRepository.isGuest() && !main.findViewById<View>(R.id.spinner).isShown }
        settle()
        // The session must be gone from the fake server, not only from the client.
        assertFalse(id in api.sessions.values)
        // A guest user has id 0, and after the restart it still does.
        assertEquals(0, App.userRepository.user!!.id)
        assertEquals(main.getString(R.string.nav_header_guest_name), header(main, R.id.name))
        assertTrue(main.findViewById<View>(R.id.guestLayout).isShown)
        assertFalse(logout.isVisible)

        RuntimeEnvironment.getApplication().onCreate() // the app started again
        assertEquals(0, App.userRepository.user!!.id)
        assertTrue(App.userRepository.isGuest())
    }
}
