/*
 * Covers the home ("my tickets") page. A guest sees the sign-up prompt. A saved user then sees
 * only the tickets whose userId matches their id. A pull-to-refresh picks up a new ticket, and the
 * add button asks for agreement once before opening the ticket editor. Sign-in is simulated by
 * saving a user to the repository directly, so the page has to react to the repository's change
 * and not to the auth activity's result.
 */
package com.elvaria.biletam.ui.home

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.elvaria.biletam.App
import com.elvaria.biletam.AppTestBase
import com.elvaria.biletam.MainActivity
import com.elvaria.biletam.R
import com.elvaria.biletam.data.Ticket
import com.elvaria.biletam.data.User
import com.elvaria.biletam.ui.auth.AuthActivity
import com.elvaria.biletam.ui.ticket.EditTicketActivity
import com.google.android.material.navigation.NavigationView
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HomeTest : AppTestBase() {

    /**
     * Builds a minimal ticket in which only the id and the owner vary; the name is "Билет" plus
     * the id.
     */
    private fun ticket(id: Int, userId: Int) =
        Ticket(id, userId, 1, 1L, null, 0, Date(), null, null, 1, 0, 100.0, null, null, "Билет $id", null, null)

    @Test
    fun guestIsPromptedUserSeesOwnTicketsRefreshesAndPostsAfterAgreement() {
        // Tickets 1 and 3 belong to user 5 and ticket 2 to user 7, so user 5's list must hold
        // exactly 2 rows.
        listOf(ticket(1, 5), ticket(2, 7), ticket(3, 5)).forEach { api.tickets[it.id!!] = it }
        api.users[5] = User(5, 0, "Пётр", "petr@example.com", null)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { App.userRepository.user!!.token != null }
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_home, 0)
        settle()
        val guest = activity.findViewById<View>(R.id.guestLayout)
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        val logout = activity.menu!!.findItem(R.id.action_logout)
        assertTrue(guest.isShown)
        assertFalse(logout.isVisible)
        activity.findViewById<View>(R.id.signup).performClick()
        // Only the started intent is checked; no auth activity is run.
        assertEquals(AuthActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // what a sign-in does
        App.userRepository.save(User(5, 0, "Пётр", "petr@example.com", null))
        // The list fills without any refresh call, only because the repository now holds user 5.
        idleUntil { list.adapter!!.itemCount == 2 }
        settle()
        assertEquals(2, list.adapter!!.itemCount)
        assertFalse(guest.isShown)
        assertTrue(list.isShown)
        assertTrue(logout.isVisible)

        // Ticket 4 exists only on the server until the refresh fetches it, which takes the count
        // from 2 to 3.
        api.tickets[4] = ticket(4, 5)
        pullToRefresh(activity)
        idleUntil { list.adapter!!.itemCount == 3 }

        val fab = activity.findViewById<View>(R.id.fab)
        fab.performClick()
        val agreement = ShadowDialog.getLatestDialog() as AlertDialog
        // While the agreement dialog is open, no activity has been started yet.
        assertNull(shadowOf(activity).nextStartedActivity)
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals(EditTicketActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // After agreeing once, a second tap opens the editor straight away.
        fab.performClick()
        assertEquals(EditTicketActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The latest dialog is still the first agreement, so no new prompt was shown.
        assertSame(agreement, ShadowDialog.getLatestDialog())
    }
}
