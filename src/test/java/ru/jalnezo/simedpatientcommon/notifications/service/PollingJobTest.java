/*
 * Signs in against the stub clinic server held by ClinicServerRule, then uses Robolectric's alarm
 * and notification shadows to inspect the repeating alarm. It fires the alarm's PendingIntent by
 * hand and counts the notifications that follow. The same alarm is fired twice to check that
 * nothing is shown again. It is then cancelled, and a boot broadcast checks that it is scheduled
 * anew with the signed-in barcode.
 */
package ru.jalnezo.simedpatientcommon.notifications.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.jalnezo.gorizont.testing.SignedIn.waitFor;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.gorizont.testing.SignedIn;
import ru.jalnezo.stubs.clinicserver.ClinicState;

/** The main screen sets the polling alarm; when it fires new messages are fetched and shown; a reboot sets it again. */
@RunWith(RobolectricTestRunner.class)
public class PollingJobTest {
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    @Test
    public void alarmFetchesNewMessagesAndSurvivesReboot() throws Exception {
        SignedIn app = SignedIn.start(server);
        AlarmManager alarms = (AlarmManager) app.activity.getSystemService(Context.ALARM_SERVICE);
        // Only the next alarm is inspected; after the reboot the test checks that exactly one is
        // scheduled.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getIntervalMs());
        // The alarm's PendingIntent targets MessagesAlarmReceiver, so sending it below reaches
        // that receiver.
        assertEquals(MessagesAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        NotificationManager manager = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Nothing is shown before the alarm fires, so every notification counted below comes from
        // firing it.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // the clinic writes; the alarm fires
        ClinicState.Message m = server.state().addMessage(SignedIn.BARCODE, null, "Новый график работы",
                "С понедельника клиника открыта с 8:00.", "notification", "");
        // Sending the saved PendingIntent delivers the same broadcast the alarm would.
        alarm.operation.send();
        // each unread message not shown yet (those the main screen fetched, and the new one) is shown once
        assertTrue(waitFor(() -> shadowOf(manager).getAllNotifications().size() == 4, 5000));
        Notification shown = null;
        for (Notification n : shadowOf(manager).getAllNotifications())
            if (m.title.equals(n.extras.getString(Notification.EXTRA_TITLE))) shown = n;
        // The tap intent carries the server's message id as the string extra target_id.
        assertEquals(String.valueOf(m.id), shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("target_id"));
        // fired again: nothing new, nothing shown twice
        manager.cancelAll();
        // Notifications were cleared first, so anything counted after this second firing is newly
        // posted.
        alarm.operation.send();
        // The condition is never true, so this is a plain 1000 ms pause that gives a second fetch
        // time to post anything before the count.
        waitFor(() -> false, 1000);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // a reboot clears alarms; BOOT_COMPLETED sets it again
        PendingIntent operation = alarm.operation;
        // Both the alarm and its PendingIntent are cancelled, so the alarm found after the boot
        // broadcast must be a newly created one.
        alarms.cancel(operation);
        operation.cancel();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        // setPackage limits the broadcast to the app's own package, so the app's receivers get it.
        app.activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.activity.getPackageName()));
        assertTrue(waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null, 2000));
        List<ShadowAlarmManager.ScheduledAlarm> set = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, set.size());
        // The rescheduled alarm's intent carries the signed-in barcode as an extra.
        assertEquals(SignedIn.BARCODE, shadowOf(set.get(0).operation).getSavedIntent().getStringExtra("barcode"));
    }
}
