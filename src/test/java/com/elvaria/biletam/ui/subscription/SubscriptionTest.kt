/*
 * Tests the subscription page, its edit screen, the push messaging service and the subscription
 * repository against the fake server. Users are signed in by saving a User straight to the
 * repository. Activities are then driven with Robolectric, and their effects are read from the
 * server's subscriptions map, the notification manager's shadow and the shared preferences.
 * RewardedAd.serveAdForTests switches the test ad on for one test and is reset after each test.
 */
package com.elvaria.biletam.ui.subscription

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.elvaria.biletam.App
import com.elvaria.biletam.AppTestBase
import com.elvaria.biletam.MainActivity
import com.elvaria.biletam.R
import com.elvaria.biletam.ads.RewardDialog
import com.elvaria.biletam.dagger.PREFS_FILE
import com.elvaria.biletam.data.AppDatabase
import com.elvaria.biletam.data.Subscription
import com.elvaria.biletam.data.User
import com.elvaria.biletam.ui.auth.AuthActivity
import com.elvaria.biletam.ui.category.CategoryActivity
import com.elvaria.biletam.ui.country.CountryActivity
import com.elvaria.biletam.ui.ticket.ViewTicketActivity
import com.elvaria.biletam.utils.Result
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
import java.util.Date
import kotlin.math.abs
import kotlinx.android.synthetic.main.activity_edit_subscription.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SubscriptionTest : AppTestBase() {

    /**
     * One hour in milliseconds, used to set expiry dates just ahead of or just behind the present
     * time.
     */
    private val hour = 3_600_000L
    /**
     * All notifications posted so far, read again on every access.
     */
    private val notifications
        get() = shadowOf(App.context.getSystemService(NotificationManager::class.java)).allNotifications

    @After
    fun noAd() {
        // Resets the flag after each test, so an ad served in one test does not reach the next.
        RewardedAd.serveAdForTests = false
    }

    private fun openSubscription(): MainActivity {
        // Starts main with REQUEST_EXTRA_SUBS set to true; the tests then expect the subscription
        // page's views.
        val intent = Intent(App.context, MainActivity::class.java).putExtra(MainActivity.REQUEST_EXTRA_SUBS, true)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { settle() }
    }

    /** A registered user, saved as a sign-in saves him; his session comes from the `user_id` sign-in. */
    private fun signIn(): Int {
        // The same user goes both to the fake server and to the local repository.
        api.users[5] = User(5, 0, "Пётр", null, null)
        App.userRepository.save(User(5, 0, "Пётр", null, null))
        return 5
    }

    private fun pull(main: Activity) {
        val swipe = pullToRefresh(main)
        // Waits for the refresh spinner to stop, so the data the refresh fetched has been shown.
        idleUntil { !swipe.isRefreshing }
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun title(n: Notification) = n.extras.getCharSequence(Notification.EXTRA_TITLE).toString()

    @Test
    fun guestIsPromptedUserSeesHisSubscriptionAndAnExpiredOneIsSwitchedOff() {
        val main = openSubscription()
        val guest = main.findViewById<View>(R.id.guestLayout)
        assertTrue(guest.isShown)
        main.findViewById<View>(R.id.signup).performClick()
        assertEquals(AuthActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        val uid = signIn()
        // Once signed in, with no subscription on the server yet, the page shows its error view in
        // place of the guest prompt.
        idleUntil { main.findViewById<View>(R.id.errorTextView).isShown }
        assertFalse(guest.isShown)
        // An enabled subscription for cities "1,2" and category "1" that expires in one hour.
        api.subscriptions[uid] = Subscription(1, uid, true, "1,2", "1", null, Date(System.currentTimeMillis() + hour))
        pull(main)
        idleUntil { text(main, R.id.city) == "Москва/Санкт-Петербург" && text(main, R.id.categories) == "Концерты" }
        assertEquals("Включена", text(main, R.id.status))
        // A subscription that is still active posts no notification.
        assertTrue(notifications.isEmpty())

        // Moving the expiry an hour into the past makes the next refresh switch the subscription
        // off on the server and on the page.
        api.subscriptions[uid] = api.subscriptions[uid]!!.copy(expiryDate = Date(System.currentTimeMillis() - hour))
        pull(main)
        idleUntil { text(main, R.id.status) == "Выключена" }
        assertEquals(false, api.subscriptions[uid]!!.enabled)
        // single() fails unless exactly one notification was posted.
        assertEquals(main.getString(R.string.msg_subscription_disabled), title(notifications.single()))
    }

    @Test
    fun editAsksForTheRewardThenValidatesAndSavesTheSubscriptionAndDefaultCity() {
        val main = openSubscription()
        val uid = signIn()
        pull(main)
        assertTrue(main.menu!!.findItem(R.id.action_edit).isVisible)
        shadowOf(main).clickMenuItem(R.id.action_edit)
        val edit = Robolectric.buildActivity(EditSubscriptionActivity::class.java, shadowOf(main).nextStartedActivity)
            .setup().get()
        settle()
        // the ad network's automatic retry, a minute after the failed load at start, now has an ad
        RewardedAd.serveAdForTests = true
        // Idling the main looper for 61 seconds runs that retry, so an ad is loaded before the
        // switch is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))

        edit.statusSwitch.performClick()
        settle()
        // Tapping the switch first shows the reward dialog and leaves the switch off.
        assertFalse(edit.statusSwitch.isChecked)
        val dialog = (edit.supportFragmentManager.findFragmentByTag(RewardDialog.TAG) as RewardDialog).requireView()
        // The prompt names 30, matching the 720-hour (30-day) expiry that is checked at the end.
        assertEquals(edit.getString(R.string.prompt_subs_reward, 30), dialog.findViewById<TextView>(R.id.text).text.toString())
        dialog.findViewById<View>(R.id.watch_button).performClick()
        settle()
        // Watching the ad is what turns the switch on.
        assertTrue(edit.statusSwitch.isChecked)

        // Done with empty fields marks both the category and the city as blank and keeps the
        // screen open.
        shadowOf(edit).clickMenuItem(R.id.action_done)
        val blank = edit.getString(R.string.msg_error_blank)
        assertEquals(blank, edit.categoryInputLayout.error.toString())
        assertEquals(blank, edit.cityInputLayout.error.toString())
        edit.categoryEditText.performClick()
        pick(edit, CategoryActivity::class.java, "1")
        edit.cityEditText.performClick()
        pick(edit, CountryActivity::class.java, "1,2")
        idleUntil { edit.cityEditText.text.toString() == "Москва/Санкт-Петербург" && edit.categoryEditText.text.toString() == "Концерты" }
        assertFalse(edit.isFinishing)

        // With both fields filled, done saves the subscription and then finishes the screen.
        shadowOf(edit).clickMenuItem(R.id.action_done)
        idleUntil { edit.isFinishing }
        val saved = api.subscriptions[uid]!!
        assertEquals(listOf(true, "1,2", "1"), listOf(saved.enabled, saved.cityIds, saved.categoryIds))
        // The expiry must be now plus 720 hours, give or take one minute for the test's own run
        // time.
        assertTrue(abs(saved.expiryDate!!.time - System.currentTimeMillis() - 720 * hour) < 60_000)
        // Saving also stores 1 as the default city in the app's preferences file.
        assertEquals(1L, App.context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getLong("city", 0))
    }

    @Test
    fun anEnabledSubscriptionOpensSwitchedOnWithNoRewardPrompt() {
        val uid = signIn()
        // Inserts an enabled subscription straight into the local database, off the main thread,
        // before the screen opens.
        io { AppDatabase.getDatabase(App.context).subscriptionDao().insert(Subscription(1, uid, true, "1,2", "1", null, Date())) }
        // The subscription ads flag already reads true.
        assertEquals(true, App.adsManager.isSubsAdsEnabled().value)
        val edit = Robolectric.buildActivity(EditSubscriptionActivity::class.java).setup().get()
        idleUntil { edit.cityEditText.text.toString() == "Москва/Санкт-Петербург" }
        assertTrue(edit.statusSwitch.isChecked)
        // An already enabled subscription opens with the switch on and no reward dialog.
        assertNull(edit.supportFragmentManager.findFragmentByTag(RewardDialog.TAG))
    }

    /**
     * Unlike the filter test's helper, this one does not click the field; the caller does that
     * first, then the pending request is answered.
     */
    private fun pick(caller: Activity, screen: Class<*>, ids: String) {
        val request = shadowOf(caller).nextStartedActivityForResult
        assertEquals(screen.name, request.intent.component!!.className)
        shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("ids", ids))
    }

    @Test
    fun pushShowsTicketAndCustomNotificationsAndANewTokenIsSentWithTheSubscription() {
        val main = openSubscription()
        val uid = signIn()
        pull(main)
        val service = Robolectric.buildService(MessagingService::class.java).create().get()
        // A new_ticket message posts notification 42, titled msg_new_ticket with the ticket's name
        // as text, and its intent opens ViewTicketActivity with ticket 42 and user 7.
        service.onMessageReceived(RemoteMessage.Builder("biletam@fcm.googleapis.com")
            .setData(mapOf("new_ticket" to "1", "id" to "42", "name" to "Концерт", "user_id" to "7")).build())
        // A custom message posts notification 1 with the given title, and its intent opens
        // MainActivity.
        service.onMessageReceived(RemoteMessage.Builder("biletam@fcm.googleapis.com")
            .setData(mapOf("custom" to "1", "title" to "Новости", "text" to "Скидки")).build())

        val nm = shadowOf(App.context.getSystemService(NotificationManager::class.java))
        val ticket = nm.getNotification(42)
        assertEquals(main.getString(R.string.msg_new_ticket), title(ticket))
        assertEquals("Концерт", ticket.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val opens = shadowOf(ticket.contentIntent).savedIntent
        assertEquals(ViewTicketActivity::class.java.name, opens.component!!.className)
        assertEquals(42, opens.getIntExtra(ViewTicketActivity.REQUEST_EXTRA_TICKET_ID, 0))
        assertEquals(7, opens.getIntExtra(ViewTicketActivity.REQUEST_EXTRA_TICKET_USER_ID, 0))
        val custom = nm.getNotification(1)
        assertEquals("Новости", title(custom))
        assertEquals(MainActivity::class.java.name, shadowOf(custom.contentIntent).savedIntent.component!!.className)

        // A new push token must reach the server's copy of the subscription.
        service.onNewToken("fcm-2")
        idleUntil { api.subscriptions[uid]!!.token == "fcm-2" }
    }

    /**
     * Runs a suspend block on the IO dispatcher and idles the main looper until it completes, so
     * any main-thread work it waits on can run. await then returns the result at once, or rethrows
     * the block's exception.
     */
    private fun <T> io(block: suspend () -> T): T {
        val call = GlobalScope.async(Dispatchers.IO) { block() }
        idleUntil { call.isCompleted }
        return runBlocking { call.await() }
    }

    @Test
    fun getKeepsADisabledOneSwitchesOffAnUndecidedOneAndReportsTheServersError() {
        val uid = signIn()
        // The repository is taken from a built MessagingService, and get() is called on it
        // directly.
        val repository = Robolectric.buildService(MessagingService::class.java).get().repository
        // A disabled subscription that is not yet expired stays disabled, posts no notification
        // and sets the subscription ads flag to false.
        api.subscriptions[uid] = Subscription(1, uid, false, null, "2", null, Date(System.currentTimeMillis() + hour))
        assertEquals(false, (io { repository.get() } as Result.Success).data.enabled)
        assertEquals(false, App.adsManager.isSubsAdsEnabled().value)
        assertTrue(notifications.isEmpty())

        // An undecided (null) subscription comes back disabled, is saved as disabled on the server
        // and posts one notification.
        api.subscriptions[uid] = api.subscriptions[uid]!!.copy(enabled = null)
        assertEquals(false, (io { repository.get() } as Result.Success).data.enabled)
        assertEquals(false, api.subscriptions[uid]!!.enabled)
        assertEquals(1, notifications.size)

        // With no server session, get() returns an Error carrying the message "Требуется вход".
        api.sessions.clear()
        assertEquals("Требуется вход", (io { repository.get() } as Result.Error).message)
    }
}
