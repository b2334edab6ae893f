/*
 * Posts one server message as a high-priority notification. build makes sure the channel exists,
 * fills in the title and text, lets decorate add to the builder, and then posts under
 * notificationId(). notificationId() also serves as the PendingIntent request code, so one message
 * always maps to one notification slot and one launch intent. openIntent fills in fallback values,
 * so the launched screen always gets a target type and id.
 */
package ru.jalnezo.simedpatientcommon.core.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.ApplicationNotificationType;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;

/**
 * Posts a clinic message as a system notification. Tapping it starts the launcher
 * (start.SplashActivity) with the message's target in String extras: target_type (objectType,
 * a plain message when none), target_id (objectId, or the server's message id), clinic_id and
 * clientCard.
 */
public class PushNotificationHelper {
    public static final String CHANNEL_ID = "clinic_messages";
    static final String SPLASH_ACTIVITY = "ru.jalnezo.simedpatientcommon.start.SplashActivity";

    protected final Context context;
    protected final NotificationApp notification;

    protected PushNotificationHelper(Context context, NotificationApp notification) {
        // Keeps the application context when there is one, so the helper does not hold on to an
        // Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.notification = notification;
    }

    public static PushNotificationHelper newInstance(Context context, NotificationApp notification) {
        return new PushNotificationHelper(context, notification);
    }

    public void build() {
        // From Android O a notification on a channel that does not exist is not shown, so the
        // channel is created before notify.
        createChannel();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(notification.title)
                .setContentText(notification.content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.content))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(openIntent());
        // Runs before builder.build(), so anything a subclass adds ends up in the posted
        // notification.
        decorate(builder);
        NotificationManagerCompat.from(context).notify(notificationId(), builder.build());
    }

    /**
     * Place for subclasses to add to the notification.
     */
    protected void decorate(NotificationCompat.Builder builder) {
    }

    protected PendingIntent openIntent() {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), SPLASH_ACTIVITY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // An objectType of zero or less falls back to the plain-message code.
        int type = notification.objectType > 0 ? notification.objectType : ApplicationNotificationType.notification.getCode();
        // Example: objectId " " is blank, so with remoteMessageId 57 the target_id extra is "57".
        String target = !StringHelper.IsNullOrWhiteSpace(notification.objectId) ? notification.objectId : String.valueOf(notification.remoteMessageId);
        intent.putExtra("target_type", String.valueOf(type));
        intent.putExtra("target_id", target);
        intent.putExtra("clinic_id", String.valueOf(notification.clinicId));
        if (notification.userBarcode != null)
            intent.putExtra("clientCard", notification.userBarcode);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code. FLAG_IMMUTABLE is required from Android S and is available from M, which
        // is why it is added only there.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags |= PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getActivity(context, notificationId(), intent, flags);
    }

    /**
     * Takes the first usable id: a positive notificationId, then any non-zero remoteMessageId
     * (negative values included), and otherwise a hash of title, content and dateStart. Two
     * messages with the same text and date therefore share an id, and the later one replaces the
     * earlier.
     */
    protected int notificationId() {
        if (notification.notificationId > 0)
            return notification.notificationId;
        if (notification.remoteMessageId != 0)
            return notification.remoteMessageId;
        return (String.valueOf(notification.title) + notification.content + notification.dateStart).hashCode();
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creates the channel only once. An existing channel is left as it is, so settings the
        // user changed on it survive.
        if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_HIGH));
    }
}
