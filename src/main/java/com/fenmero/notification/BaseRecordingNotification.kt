/*
 * Base for a RecordingService's foreground notification. Construction fetches the
 * NotificationManager and, on Android O and later, registers a low-importance channel with lights,
 * vibration and badges off. Subclasses decide how the service enters or leaves the foreground.
 * stop() marks the object stopped, removes the service from the foreground and cancels
 * notification 1.
 */
package com.fenmero.notification

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import com.fenmero.voicechanger.R
import com.fenmero.voicechanger.UI.record.RecordingService

abstract class BaseRecordingNotification(protected val service: RecordingService) {

    /**
     * Set only by stop() and read through isStopped.
     */
    private var stopped: Boolean = false
    val notificationId: Int = 1

    /**
     * Declared before the init block, so it is already assigned when createChannel runs.
     */
    val notificationManager: NotificationManager? =
        service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createChannel()
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createChannel() {
        // Creates the channel only when none with this id is registered.
        if (notificationManager?.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
            val channelName = service.getString(R.string.notification_name)
            val channelDescription = service.getString(R.string.notification_description)
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance)
            channel.description = channelDescription
            channel.enableLights(false)
            channel.enableVibration(false)
            channel.setShowBadge(false)
            notificationManager?.createNotificationChannel(channel)
        }
    }

    val isStopped: Boolean
        get() = stopped

    abstract fun setForegroundState(isForeground: Boolean)

    fun createPendingIntent(
        context: Context, action: String,
        serviceName: ComponentName
    ): PendingIntent {
        val intent = Intent(action)
        intent.component = serviceName
        // Targets the given service explicitly by component, with request code 0, and the intent
        // can be sent only once.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT)
    }

    /**
     * Synchronized on the instance. stopForeground(true) also removes the service's notification,
     * and cancel then clears the fixed id.
     */
    @Synchronized
    fun stop() {
        stopped = true
        service.stopForeground(true)
        notificationManager?.cancel(notificationId)
    }

    companion object {
        /**
         * Used for both lookup and creation, so changing it registers a separate channel on
         * devices that already have this one.
         */
        private const val NOTIFICATION_CHANNEL_ID = "hq_notification"
    }

}
