/*
 * When the alarm broadcast arrives, the receiver holds the broadcast open with goAsync and starts
 * an HTTP load of messages for the request read from the intent. When the load's listener reports
 * finished, it shows a notification for each stored notification still marked for a push and then
 * clears that mark. The pending result is finished in a finally block, so the broadcast ends even
 * if showing notifications throws.
 */
package ru.jalnezo.simedpatientcommon.notifications.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;
import ru.jalnezo.simedpatientcommon.core.helpers.PushNotificationHelper;
import ru.jalnezo.simedpatientcommon.notifications.repository.MessageRepositoryManager;

/**
 * Срабатывание будильника BackgroundAlarmManagerCreator: загружает новые сообщения, сохраняет их
 * в базе и показывает системное уведомление о каждом ещё не показанном.
 */
public class MessagesAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "MessagesAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The finished callback can run after onReceive has returned, so it uses the application
        // context rather than the receiver's.
        final Context appContext = context.getApplicationContext();
        // goAsync keeps the broadcast open after onReceive returns, until finish is called in
        // finished().
        final PendingResult pendingResult = goAsync();
        MessageRepositoryManager manager = new MessageRepositoryManager();
        manager.setListener(new MessageRepositoryManager.ProcessingCallback() {
            @Override
            public void started() {
            }

            @Override
            public void finished() {
                try {
                    pushNewMessages(appContext);
                } catch (Exception ex) {
                    SLogger.e(TAG, "Не удалось показать уведомления: " + ex);
                } finally {
                    // Without this finish the broadcast would stay open after the load, whether or
                    // not pushing failed.
                    if (pendingResult != null)
                        pendingResult.finish();
                }
            }
        });
        manager.startHttpLoading(appContext, BackgroundAlarmManagerCreator.readRequest(intent));
    }

    /**
     * Каждое сообщение с пометкой «нужен push» показывается один раз, затем пометка снимается.
     */
    static void pushNewMessages(Context context) {
        DBHelper db = new DBHelper(context);
        for (NotificationApp notification : db.ReadAllNotPushedNotifications()) {
            PushNotificationHelper.newInstance(context, notification).build();
            // The mark is cleared right after each notification is built, so a later alarm does
            // not show it again; if build throws, the loop stops and that notification and the
            // rest stay marked.
            db.EditNotificationIsNeadPush(notification.notificationId, false);
        }
    }
}
