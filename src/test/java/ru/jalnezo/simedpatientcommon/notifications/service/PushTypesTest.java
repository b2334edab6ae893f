package ru.jalnezo.simedpatientcommon.notifications.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import ru.jalnezo.simedpatientcommon.start.MainIntentAndListener;

/**
 * Which push type does what (FirebaseMessageService.onMessageReceived): a system notification whose
 * tap carries the target, or the main screen started at once; unknown types and pushes without a
 * text show nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTypesTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private final FirebaseMessageService service = Robolectric.setupService(FirebaseMessageService.class);

    private static RemoteMessage push(String body, String... data) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("clinic@fcm.googleapis.com").setMessageId("m" + body);
        if (body != null)
            builder.addData("gcm.n.e", "1").addData("gcm.n.title", "Клиника").addData("gcm.n.body", body);
        for (int i = 0; i < data.length; i += 2) builder.addData(data[i], data[i + 1]);
        return builder.build();
    }

    private List<Notification> notifications() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        return manager.getAllNotifications();
    }

    /** What tapping the shown notification of this type starts. */
    private Intent tap(String type) {
        for (Notification n : notifications()) {
            Intent intent = shadowOf(n.contentIntent).getSavedIntent();
            if (type.equals(intent.getStringExtra("target_type"))) return intent;
        }
        return null;
    }

    @Test
    public void eachTypeLeadsToItsTarget() {
        // a visit, a feedback answer, a message, a document: a system notification that opens the app at its target
        service.onMessageReceived(push("Вы записаны", "objectType", "101", "objectId", "1001"));
        service.onMessageReceived(push("Ответ на обращение", "objectType", "102", "objectId", "7"));
        service.onMessageReceived(push("Новое сообщение", "objectType", "103", "objectId", "12"));
        service.onMessageReceived(push("Документ", "objectType", "104", "objectId", "1001", "notificationId", "13"));
        assertEquals(4, notifications().size());
        assertEquals("1001", tap("101").getStringExtra("target_id"));
        assertEquals("7", tap("102").getStringExtra("target_id"));
        assertEquals("12", tap("103").getStringExtra("target_id"));
        assertEquals("13", tap("104").getStringExtra("target_id"));

        // a reminder opens the confirmation dialog at once: the main screen with the message id
        service.onMessageReceived(push("Подтвердите визит", "objectType", "105", "objectId", "1001", "notificationId", "42"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainIntentAndListener.class.getName(), started.getComponent().getClassName());
        assertEquals("105", started.getStringExtra("target_type"));
        assertEquals("42", started.getStringExtra("target_id"));

        // a visit to rate opens its visit
        service.onMessageReceived(push("Оцените приём", "objectType", "106", "objectId", "1001", "clientCard", "B-1"));
        started = shadowOf(app).getNextStartedActivity();
        assertEquals("1001", started.getStringExtra(MainIntentAndListener.ARG_DOC_ID));
        assertEquals("B-1", started.getStringExtra("clientCard"));

        // an unknown type, a bad type, no type and a push without a text show nothing
        service.onMessageReceived(push("Что-то", "objectType", "999"));
        service.onMessageReceived(push("Что-то", "objectType", "abc"));
        service.onMessageReceived(push("Что-то"));
        service.onMessageReceived(push(null, "objectType", "103", "objectId", "5"));
        assertEquals(4, notifications().size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
