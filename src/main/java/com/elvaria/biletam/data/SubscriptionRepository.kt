/*
 * Keeps a user's subscription in sync between a web service, a local DAO and a messaging token
 * stored in SharedPreferences. get registers the stored token with the server and caches the
 * returned subscription. It also passes the expiry date to the ads manager, and may then switch
 * the subscription off, notify the user and send that change back through update. update stamps
 * the current token on a subscription before sending it, and writes to the DAO only after the
 * server accepts it. updateToken saves a new token and then calls autoUpdate, which re-sends a
 * signed-in user's cached subscription, optionally disabling it first.
 */
package com.elvaria.biletam.data

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData

import com.elvaria.biletam.App
import com.elvaria.biletam.MainActivity
import com.elvaria.biletam.R
import com.elvaria.biletam.api.Webservice
import com.elvaria.biletam.ui.subscription.MessagingService
import com.elvaria.biletam.utils.getResponseErrorResult
import com.elvaria.biletam.utils.log
import com.elvaria.biletam.utils.Result

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.awaitResponse

@Singleton
class SubscriptionRepository @Inject constructor(
    private val webservice: Webservice, private val dao: SubscriptionDao,
    private val sharedPrefs: SharedPreferences
) {
    /**
     * Reads straight from the DAO, so observers see rows written by get and update.
     */
    fun getLiveData(userId: Int): LiveData<Subscription> = dao.getLiveData(userId)

    suspend fun get(): Result<Subscription> {
        return try {
            // A missing token is sent as an empty string, not null.
            val token = sharedPrefs.getString(PREF_KEY_FMS_TOKEN, null) ?: ""
            val response = webservice.addSubscription(token).awaitResponse()

            if (response.isSuccessful) {
                // A successful response with no body throws here and ends in the catch branch as
                // Result.Error.
                val subs = response.body()!!
                dao.insert(subs)
                subs.expiryDate?.let {
                    // Only the ads manager call is moved to the main dispatcher; the rest runs on
                    // the caller's context.
                    withContext(Dispatchers.Main) {
                        App.adsManager.updateSubsAdsStatus(it)
                    }
                }
                // enabled null disables; enabled true with the ads value true disables; enabled
                // false, or true with the ads value false, returns the subscription unchanged. In
                // the disabling branch, get returns whatever update returns.
                if (subs.enabled == null || (subs.enabled!! && App.adsManager.isSubsAdsEnabled().value!!)) {
                    sendExpiryNotification()
                    subs.enabled = false
                    update(subs)
                } else {
                    return Result.Success(subs)
                }
            } else {
                return Result.Error(response.getResponseErrorResult().message, null)
            }
        } catch (e: java.lang.Exception) {
            val message = e.message ?: ""
            log(message)
            return Result.Error(message, e)
        }
    }

    suspend fun update(subs: Subscription): Result<Subscription> {
        return try {
            // The token is re-read on every call, so the server gets whichever token was saved
            // last.
            subs.token = sharedPrefs.getString(PREF_KEY_FMS_TOKEN, null) ?: ""
            val response = webservice.updateSubscription(subs).awaitResponse()
            if (response.isSuccessful) {
                // The local row changes only after the server accepts the change; on failure the
                // DAO keeps the old values.
                dao.update(subs)
                Result.Success(subs)
            } else
                response.getResponseErrorResult()
        } catch (e: Exception) {
            val message = e.message ?: ""
            log(message)
            Result.Error(message, e)
        }
    }

    suspend fun updateToken(token: String) {
        // apply updates the in-memory preferences at once, so the update reached through
        // autoUpdate already reads the new token.
        sharedPrefs.edit().putString(PREF_KEY_FMS_TOKEN, token).apply()
        autoUpdate()
    }

    /**
     * Guests are skipped, and so are users with no cached row. With disable true and enabled true,
     * the subscription is turned off and the notice shown before sending. The result of update is
     * discarded.
     */
    suspend fun autoUpdate(disable: Boolean = false) {
        if (!App.userRepository.isGuest()) {
            val userId = App.userRepository.user!!.id
            dao.get(userId)?.let {
                if (it.enabled != null && it.enabled == true && disable) {
                    it.enabled = false
                    sendExpiryNotification()
                }

                update(it)
            }
        }
    }

    private fun sendExpiryNotification() {
        val intent = Intent(App.context, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra(MainActivity.REQUEST_EXTRA_SUBS, true)
        val pendingIntent = PendingIntent.getActivity(App.context, 0, intent, PendingIntent.FLAG_ONE_SHOT)

        val channelId = App.context.getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(App.context, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(ContextCompat.getColor(App.context, R.color.yellow))
            .setContentTitle(App.context.getString(R.string.msg_subscription_disabled))
            .setContentText(App.context.getString(R.string.msg_subscription_expired))
            .setGroup(MessagingService.GROUP_KEY)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager = App.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from Android O, and the channel is created again on each call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                App.context.getString(R.string.default_notification_channel_title),
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed id 0 makes a later expiry notice replace an earlier one with the same id.
        notificationManager.notify(0, notificationBuilder.build())
    }

    companion object {
        const val PREF_KEY_FMS_TOKEN = "fms_token"
    }
}
