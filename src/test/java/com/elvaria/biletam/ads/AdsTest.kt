/*
 * Drives the reward-for-no-ads flow: the reward dialog opened from the menu, the end times stored
 * under the preference keys "reward" and "subs_reward", their timers, and what happens when they
 * end or move. Time passes through idleFor, which moves the main looper's clock forward. restart
 * runs App.onCreate again so stored values are read back. RewardedAd.serveAdForTests decides
 * whether an ad load succeeds, and it is reset after each test so the next test starts with loads
 * failing.
 */
package com.elvaria.biletam.ads

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.elvaria.biletam.App
import com.elvaria.biletam.AppTestBase
import com.elvaria.biletam.MainActivity
import com.elvaria.biletam.R
import com.elvaria.biletam.dagger.PREFS_FILE
import com.elvaria.biletam.data.Subscription
import com.elvaria.biletam.data.User
import com.elvaria.biletam.ui.subscription.MessagingService
import com.google.android.gms.ads.rewarded.RewardedAd
import java.time.Duration
import java.util.Date
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class AdsTest : AppTestBase() {

    /**
     * Milliseconds in an hour; end times and idle spans are built from it, e.g. 12 * hour =
     * 43_200_000.
     */
    private val hour = 3_600_000L
    /**
     * Opens the same file the app's Dagger graph names PREFS_FILE, so the test reads and writes
     * exactly what the app stores.
     */
    private val prefs get() = App.context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)

    @After
    fun noAd() {
        RewardedAd.serveAdForTests = false
    }

    /** The app's start again, as after the process was killed: App.onCreate reads what was stored. */
    private fun restart() = (RuntimeEnvironment.getApplication() as App).onCreate()

    /**
     * Unlike idleUntil, this advances the looper's clock, so delayed messages due within ms run
     * and hours pass in no real time.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun menuRewardRetriesAfterAnErrorAndTurnsAdsOffForTwelveHoursAcrossARestart() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        // Opens RewardDialog, which is found below under its TAG.
        shadowOf(main).clickMenuItem(R.id.action_reward)
        settle()
        val dialog = (main.supportFragmentManager.findFragmentByTag(RewardDialog.TAG) as RewardDialog).requireView()
        val watch = dialog.findViewById<View>(R.id.watch_button)
        // The prompt is formatted with the 12-hour length that the later assertions on the stored
        // end time check.
        assertEquals(main.getString(R.string.prompt_reward, 12), dialog.findViewById<TextView>(R.id.text).text.toString())
        // serveAdForTests is still false, so the load fails and the dialog shows its error, hides
        // the progress and keeps the button enabled.
        watch.performClick()
        settle()
        assertEquals(main.getString(R.string.msg_error_loading_reward), dialog.findViewById<TextView>(R.id.message).text.toString())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.progress).visibility)
        assertTrue(watch.isEnabled)

        RewardedAd.serveAdForTests = true
        idleFor(61_000) // the automatic retry loads an ad
        // With an ad loaded, a click shows it and grants the reward: the dialog goes away, the
        // banner hides and the menu item disappears.
        watch.performClick()
        settle()
        assertNull(main.supportFragmentManager.findFragmentByTag(RewardDialog.TAG))
        assertEquals(View.GONE, main.findViewById<View>(R.id.adView).visibility)
        assertFalse(main.menu!!.findItem(R.id.action_reward).isVisible)
        // "reward" holds an end time in epoch ms. stored − now should be 12 h (43_200_000), give
        // or take the minute allowed for the time the test itself takes.
        assertTrue(abs(prefs.getLong("reward", 0) - System.currentTimeMillis() - 12 * hour) < 60_000)

        // Going back through onCreate means the second activity sees only what was stored, not the
        // first activity's live state.
        restart()
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        val banner = again.findViewById<View>(R.id.adView)
        assertEquals(View.GONE, banner.visibility)
        // Twelve looper hours reach the stored end: the banner and the menu item come back, and
        // the key is removed.
        idleFor(12 * hour)
        assertEquals(View.VISIBLE, banner.visibility)
        assertTrue(again.menu!!.findItem(R.id.action_reward).isVisible)
        assertFalse(prefs.contains("reward"))
    }

    @Test
    fun storedEndTimesResumeAtStartBothTimersEndAndAnExpiryMovesTheSubscriptionTimer() {
        // User 5 exists on the server as well as in the app, so requests made as user 5 can be
        // answered.
        api.users[5] = User(5, 0, "Пётр", null, null)
        App.userRepository.save(User(5, 0, "Пётр", null, null))
        val now = System.currentTimeMillis()
        // The ad reward ends in one hour and the subscription's reward in two; the restart reads
        // both back.
        prefs.edit().putLong("reward", now + hour).putLong("subs_reward", now + 2 * hour).apply()
        // restart reads what was stored, so it must wait until the save of user 5 has reached the
        // preferences.
        idleUntil { prefs.getInt("uid", 0) == 5 }
        restart()
        val ads = App.adsManager
        // Both end times lie ahead, so both kinds of ads start switched off.
        assertEquals(listOf(false, false), listOf(ads.isAdsEnabled().value, ads.isSubsAdsEnabled().value))
        assertEquals(now + 2 * hour, ads.subsRewardEndTime)
        // the user's subscription is on while its reward lasts
        api.subscriptions[5] = Subscription(1, 5, true, "1", "1", null, null)
        // Uses the service's injected repository. Its get runs on Dispatchers.IO while idleUntil
        // keeps the main looper turning until the fetch completes.
        val repository = Robolectric.buildService(MessagingService::class.java).get().repository
        val fetched = GlobalScope.async(Dispatchers.IO) { repository.get() }
        idleUntil { fetched.isCompleted }

        // One hour on, only the ad reward has ended: its flag flips and its key goes, while the
        // subscription's reward still holds.
        idleFor(hour)
        assertEquals(listOf(true, false), listOf(ads.isAdsEnabled().value, ads.isSubsAdsEnabled().value))
        assertFalse(prefs.contains("reward"))
        // The second hour ends the subscription's reward as well.
        idleFor(hour)
        assertEquals(true, ads.isSubsAdsEnabled().value)
        assertFalse(prefs.contains("subs_reward"))
        // That end also turns the subscription off on the server and posts one notification;
        // single() fails on none or on more than one.
        idleUntil { api.subscriptions[5]!!.enabled == false }
        val notification = shadowOf(App.context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(App.context.getString(R.string.msg_subscription_disabled),
            notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())

        // a later expiry replaces the running timer; a past one ends the reward at once, with no update sent
        ads.updateSubsAdsStatus(Date(now + hour))
        // The stored value follows the later call, now + 4 h, so the timer runs to that end.
        ads.updateSubsAdsStatus(Date(now + 4 * hour))
        assertEquals(now + 4 * hour, prefs.getLong("subs_reward", 0))
        // The reward still holds after two more looper hours.
        idleFor(2 * hour)
        assertEquals(false, ads.isSubsAdsEnabled().value)
        // Turned back on first, so a disable request, had one been sent, would show up as false in
        // the last assertion.
        api.subscriptions[5] = api.subscriptions[5]!!.copy(enabled = true)
        ads.updateSubsAdsStatus(Date(now))
        settle()
        assertEquals(true, ads.isSubsAdsEnabled().value)
        assertFalse(prefs.contains("subs_reward"))
        assertEquals(true, api.subscriptions[5]!!.enabled)
    }
}
