/*
 * Turns RecordingService's pause flag, file name and elapsed time into a custom notification
 * layout, wires its pause and stop buttons back to the service, and posts it. Posting is either a
 * foreground start or a plain notify through the notification manager. When the base class reports
 * the notification as stopped, the notification is still built but is not posted.
 */
package com.fenmero.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.fenmero.util.TimeFormatter;
import com.fenmero.voicechanger.R;
import com.fenmero.voicechanger.UI.record.RecordActivity;
import com.fenmero.voicechanger.UI.record.RecordingService;

/**
 * Builds the recording notification from RecordingService's shared state. Every call replaces
 * the previous one under the same notification id.
 */
final public class RecordNotification extends BaseRecordingNotification {

    @Override
    public void setForegroundState(boolean foreground) {
        // A fresh RemoteViews is built on every call, so every field shown comes from the
        // service's current state rather than from an earlier update.
        RemoteViews views = new RemoteViews(this.getService().getPackageName(), R.layout.notification);
        // A paused recording shows the start icon, so the button offers resuming. A running
        // recording shows the pause icon.
        if(RecordingService.Companion.isPause()) {
            views.setTextViewText(R.id.recordingState, this.getService().getString(R.string.paused));
            views.setImageViewResource(R.id.actionRecordPause, R.drawable.ic_record_start);
        } else {
            views.setTextViewText(R.id.recordingState, this.getService().getString(R.string.recording));
            views.setImageViewResource(R.id.actionRecordPause, R.drawable.ic_record_pause);
        }

        // An empty or null file name leaves the layout's own default title in place instead of
        // blanking it.
        if(!TextUtils.isEmpty(RecordingService.Companion.getFileName())) {
            views.setTextViewText(R.id.recordingTitle, RecordingService.Companion.getFileName());
        }

        // Elapsed milliseconds become hh:mm:ss; for example, 3725000 ms gives 01:02:05.
        views.setTextViewText(R.id.recordingTime, TimeFormatter.instance.formatHoursMinutesSeconds(RecordingService.Companion.getElapsedMillis()));
        Intent notificationIntent = new Intent(this.getService(), RecordActivity.class);
        // NEW_TASK is required because the activity is started from a service context rather than
        // an activity. CLEAR_TOP reuses an existing RecordActivity in the task.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent intent = PendingIntent.getActivity(this.getService(), 0, notificationIntent, 0);
        // The channel id must match a channel registered elsewhere, or newer Android versions drop
        // the notification.
        Notification notification = (new NotificationCompat.Builder(this.getService(), "hq_notification"))
                .setSmallIcon(R.drawable.ic_record_start).setContentIntent(intent).setCategory(NotificationCompat.CATEGORY_SERVICE).setPriority(NotificationCompat.PRIORITY_MAX).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setCustomContentView(views).build();
        // Auto-cancel removes the notification when the user taps its content.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The pause and stop buttons are wired here, before the notification is posted below.
        this.addActions(views);
        if(!this.isStopped()) {
            if(foreground) {
                this.getService().startForeground(this.getNotificationId(), notification);
            } else {
                NotificationManager manager = this.getNotificationManager();
                // The manager can be null, in which case the update is skipped silently.
                if(manager != null) {
                    manager.notify(this.getNotificationId(), notification);
                }
            }

        }
    }

    /**
     * Both buttons target RecordingService by explicit component. They differ only in the action
     * string, which the service uses to tell toggle from stop.
     */
    private void addActions(RemoteViews views) {
        ComponentName serviceName = new ComponentName(this.getService(), RecordingService.class);
        views.setOnClickPendingIntent(R.id.actionRecordPause, this.createPendingIntent(this.getService(), "com.fenmero.voicechanger.action_toggle_record", serviceName));
        views.setOnClickPendingIntent(R.id.actionStop, this.createPendingIntent(this.getService(), "com.fenmero.voicechanger.action_stop_record", serviceName));
    }

    public RecordNotification(RecordingService service) {
        super(service);
    }
}
