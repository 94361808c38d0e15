/*
 * Receives Firebase Cloud Messaging data messages and turns them into system notifications, and
 * forwards refreshed push tokens to the subscription repository. onMessageReceived picks a branch
 * by which key the data map holds. Each sender drops the message unless all of its fields are
 * present, then builds a notification on a shared channel and group. Ticket notifications open the
 * ticket screen and are keyed by ticket id, while custom ones open the main screen under one fixed
 * id. The repository field is filled from the app component when the service object is
 * constructed, before any callback uses it.
 */
package com.elvaria.biletam.ui.subscription

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.elvaria.biletam.App
import com.elvaria.biletam.MainActivity
import com.elvaria.biletam.R
import com.elvaria.biletam.data.SubscriptionRepository
import com.elvaria.biletam.ui.ticket.ViewTicketActivity

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Singleton
class MessagingService : FirebaseMessagingService() {

    companion object {
        /**
         * Every notification this service posts carries this group key, so the system can bundle
         * them together.
         */
        const val GROUP_KEY = "new_tickets"
    }

    @Inject
    lateinit var repository: SubscriptionRepository

    init {
        // Injection happens in the initializer because the system creates the service instance;
        // App.appComponent must already exist by then.
        App.appComponent.inject(this)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        remoteMessage.data.let {
            // Branches are tried in order, so a message holding both new_ticket and custom keys
            // yields only the ticket notification, and a message with neither key is ignored.
            // Integer.parseInt throws NumberFormatException on a non-numeric id or user_id, and
            // nothing here catches it.
            when {
                it.containsKey("new_ticket") ->
                    sendNewTicketNotification(
                        it["id"]?.let { id -> Integer.parseInt(id) },
                        it["name"],
                        it["user_id"]?.let { userId -> Integer.parseInt(userId) })
                it.containsKey("custom") ->
                    sendCustomNotification(
                        it["title"],
                        it["text"]
                    )
            }

        }
    }

    override fun onNewToken(token: String) {
        // The token update runs on the IO dispatcher in GlobalScope, so it is not cancelled when
        // the service finishes.
        GlobalScope.launch(Dispatchers.IO) {
            repository.updateToken(token)
        }
    }

    private fun sendNewTicketNotification(
        ticketId: Int?,
        messageBody: String?,
        ticketUserId: Int?
    ) {
        // A message lacking id, name or user_id is dropped without any notification.
        if (ticketId == null || messageBody == null || ticketUserId == null) return
        val intent = Intent(this, ViewTicketActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra(ViewTicketActivity.REQUEST_EXTRA_TICKET_ID, ticketId)
        intent.putExtra(ViewTicketActivity.REQUEST_EXTRA_TICKET_USER_ID, ticketUserId)
        // Using ticketId as the request code keeps the PendingIntents of different tickets apart,
        // so each notification opens its own ticket; FLAG_ONE_SHOT lets the intent be sent only
        // once.
        val pendingIntent =
            PendingIntent.getActivity(this, ticketId, intent, PendingIntent.FLAG_ONE_SHOT)
        val channelId = getString(R.string.default_notification_channel_id)
        val yellow = ContextCompat.getColor(App.context, R.color.yellow)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(yellow)
            .setContentTitle(getString(R.string.msg_new_ticket))
            .setContentText(messageBody)
            .setGroup(GROUP_KEY)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                getString(R.string.default_notification_channel_title),
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }
        // The notification id is the ticket id: a second message for ticket 42 replaces the first
        // one, while a message for ticket 43 appears beside it.
        notificationManager.notify(ticketId, notificationBuilder.build())
    }

    private fun sendCustomNotification(title: String?, text: String?) {
        if (title == null || text == null) return
        val intent = Intent(App.context, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent =
            PendingIntent.getActivity(App.context, 0, intent, PendingIntent.FLAG_ONE_SHOT)
        val channelId = App.context.getString(R.string.default_notification_channel_id)
        val yellow = ContextCompat.getColor(App.context, R.color.yellow)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(App.context, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(yellow)
            .setContentTitle(title)
            .setContentText(text)
            .setGroup(GROUP_KEY)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager =
            App.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                App.context.getString(R.string.default_notification_channel_title),
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }
        // The fixed id 1 makes each custom notification replace the previous custom one instead of
        // stacking.
        notificationManager.notify(1, notificationBuilder.build())
    }

}
