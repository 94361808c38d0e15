/*
 * Checks what a fresh start shows. That covers a guest user, three drawer items with the guest
 * header, a version label, the banner, the reward menu item and the search destination. A second
 * start with REQUEST_EXTRA_SUBS in its intent then opens on the subscription destination instead.
 * Each start is followed by settle so the Dagger graph, Room and the local API can answer.
 */
package com.elvaria.biletam

import android.view.View
import android.widget.TextView
import androidx.navigation.findNavController
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class MainActivityTest : AppTestBase() {

    @Test
    fun startShowsDrawerGuestAndAdsAndOpensSubscriptionOnRequest() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        // The non-null assertion fails if start-up has not set a user by the time settle returns.
        // The guest has id 0.
        assertEquals(0, App.userRepository.user!!.id)
        val nav = activity.findViewById<NavigationView>(R.id.nav_view)
        assertEquals(listOf("Поиск", "Мои билеты", "Подписка"),
            (0 until nav.menu.size()).map { nav.menu.getItem(it).title.toString() })
        assertEquals(activity.getString(R.string.nav_header_guest_name),
            nav.getHeaderView(0).findViewById<TextView>(R.id.name).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.version).text.contains("1.4.1"))
        assertEquals(View.VISIBLE, activity.findViewById<AdView>(R.id.adView).visibility)
        assertTrue(activity.menu!!.findItem(R.id.action_reward).isVisible)
        assertEquals(R.id.nav_search, activity.findNavController(R.id.nav_host_fragment).currentDestination!!.id)

        // The same activity class, built again with the extra, so only the intent decides where
        // navigation starts.
        val intent = android.content.Intent(App.context, MainActivity::class.java)
            .putExtra(MainActivity.REQUEST_EXTRA_SUBS, true)
        val subs = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        settle()
        assertEquals(R.id.nav_subscription, subs.findNavController(R.id.nav_host_fragment).currentDestination!!.id)
    }
}
