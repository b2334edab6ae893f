/*
 * Schedules, checks and cancels an inexact repeating wakeup alarm that broadcasts to
 * MessagesAlarmReceiver. A message list request is packed into the intent extras, and readRequest
 * unpacks it on the receiving side. Scheduling again replaces the extras of the existing
 * PendingIntent and resets the alarm. isStarted and cancel look the alarm up with FLAG_NO_CREATE,
 * so neither of them creates one.
 */
package ru.jalnezo.simedpatientcommon.notifications.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import ru.jalnezo.simedpatientcommon.notifications.models.GetMessagesRequest;

/**
 * Повторяющийся будильник фоновой проверки новых сообщений. Будильник один: все вызовы строят один
 * и тот же PendingIntent (тот же получатель и requestCode), параметры запроса едут в extras.
 */
public class BackgroundAlarmManagerCreator {

    /**
     * Fifteen minutes, used both as the first delay and as the repeat interval.
     */
    static final long INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
    /**
     * One fixed code keeps a single PendingIntent for all calls; another code would make a
     * separate alarm.
     */
    private static final int REQUEST_CODE = 7301;

    /**
     * Keys shared by createIntent and readRequest; both must use the same names.
     */
    static final String EXTRA_ONLY_NEW = "only_new";
    static final String EXTRA_MESSAGE_TYPE = "message_type";
    static final String EXTRA_PHONE = "phone";
    static final String EXTRA_MEDORG_ID = "medorg_id";
    static final String EXTRA_BARCODE = "barcode";

    public static void createBackgroundHttpAlarmManager(Context context, GetMessagesRequest request) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, createIntent(context, request),
                PendingIntent.FLAG_UPDATE_CURRENT | immutable());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts time since boot and can wake the device; the first run
        // comes one interval from now.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + INTERVAL, INTERVAL, pendingIntent);
    }

    public static boolean isStarted(Context context, GetMessagesRequest request) {
        return findPendingIntent(context, request) != null;
    }

    public static void cancel(Context context, GetMessagesRequest request) {
        PendingIntent pendingIntent = findPendingIntent(context, request);
        if (pendingIntent == null)
            return;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent too makes later FLAG_NO_CREATE lookups return null, so
        // isStarted turns false.
        pendingIntent.cancel();
    }

    /**
     * Extras take no part in PendingIntent matching, so any request finds the same alarm.
     */
    private static PendingIntent findPendingIntent(Context context, GetMessagesRequest request) {
        return PendingIntent.getBroadcast(context, REQUEST_CODE, createIntent(context, request),
                PendingIntent.FLAG_NO_CREATE | immutable());
    }

    private static int immutable() {
        // FLAG_IMMUTABLE exists from API 23 on; older versions get no extra flag.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    private static Intent createIntent(Context context, GetMessagesRequest request) {
        Intent intent = new Intent(context, MessagesAlarmReceiver.class);
        intent.putExtra(EXTRA_ONLY_NEW, request.onlyNew);
        intent.putExtra(EXTRA_MESSAGE_TYPE, request.messageType);
        intent.putExtra(EXTRA_PHONE, request.phone);
        intent.putExtra(EXTRA_MEDORG_ID, request.medorgId);
        intent.putExtra(EXTRA_BARCODE, request.barcode);
        return intent;
    }

    static GetMessagesRequest readRequest(Intent intent) {
        GetMessagesRequest request = new GetMessagesRequest();
        // Missing extras give onlyNew true, type 0 (all types), clinic 0 and null phone and
        // barcode.
        request.onlyNew = intent.getBooleanExtra(EXTRA_ONLY_NEW, true);
        request.messageType = intent.getIntExtra(EXTRA_MESSAGE_TYPE, 0);
        request.phone = intent.getStringExtra(EXTRA_PHONE);
        request.medorgId = intent.getIntExtra(EXTRA_MEDORG_ID, 0);
        request.barcode = intent.getStringExtra(EXTRA_BARCODE);
        return request;
    }
}
