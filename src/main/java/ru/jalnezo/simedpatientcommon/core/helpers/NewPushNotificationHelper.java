/*
 * Builds the same notification as PushNotificationHelper and adds one action button that starts
 * the same splash target as tapping the notification body.
 */
package ru.jalnezo.simedpatientcommon.core.helpers;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;

/**
 * Notification of a new push message: as PushNotificationHelper, plus an "Открыть" button.
 */
public class NewPushNotificationHelper extends PushNotificationHelper {

    /**
     * Protected so that instances are made through newInstance.
     */
    protected NewPushNotificationHelper(Context context, NotificationApp notification) {
        super(context, notification);
    }

    public static NewPushNotificationHelper newInstance(Context context, NotificationApp notification) {
        return new NewPushNotificationHelper(context, notification);
    }

    @Override
    protected void decorate(NotificationCompat.Builder builder) {
        // Icon 0 gives a button with no icon. openIntent uses the same request code as the tap
        // intent, so the button and the body carry the same extras.
        builder.addAction(0, context.getString(R.string.push_action_open), openIntent());
    }
}
