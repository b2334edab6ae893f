/*
 * Calls FirebaseMessageService.onMessageReceived directly with a hand-built push for a message
 * first added to the stub clinic server. It checks that the message arrives in the local database
 * and that one system notification is posted, then follows the activities its tap starts. The tap
 * is followed one activity at a time until an intent for the main screen appears. That screen must
 * open NotificationInformationFragment with the message text.
 */
package ru.jalnezo.simedpatientcommon.notifications.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.jalnezo.gorizont.testing.SignedIn.nextStarted;
import static ru.jalnezo.gorizont.testing.SignedIn.waitFor;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.gorizont.testing.SignedIn;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;
import ru.jalnezo.simedpatientcommon.notifications.repository.MessageDBRepository;
import ru.jalnezo.simedpatientcommon.notifications.ui.NotificationInformationFragment;
import ru.jalnezo.simedpatientcommon.start.MainIntentAndListener;
import ru.jalnezo.stubs.clinicserver.ClinicState;

/** A push of a new clinic message is stored, shown, and its tap opens the message on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    @Test
    public void pushedMessageIsStoredShownAndOpened() {
        SignedIn app = SignedIn.start(server);
        ClinicState.Message m = server.state().addMessage(SignedIn.BARCODE, null, "Результаты анализов готовы",
                "Результаты анализов можно получить в регистратуре.", "notification", "");
        // "gcm.n.e" set to "1" marks the push as carrying a notification, with title and body
        // under gcm.n.title and gcm.n.body; objectType 103 is a message and objectId is the server
        // id of the message to fetch.
        RemoteMessage push = new RemoteMessage.Builder("clinic@fcm.googleapis.com").setMessageId("p1")
                .addData("gcm.n.e", "1").addData("gcm.n.title", m.title).addData("gcm.n.body", m.content)
                .addData("objectType", "103").addData("objectId", String.valueOf(m.id)).build();
        // setupService creates the service through its lifecycle before the callback is invoked on
        // it.
        Robolectric.setupService(FirebaseMessageService.class).onMessageReceived(push);

        // stored: the service fetched the message from the server
        MessageDBRepository db = new MessageDBRepository();
        // Polls for up to 5000 ms because the message is stored after onMessageReceived returns.
        assertTrue(waitFor(() -> db.GetNotificationRemoteMessage(app.activity, m.id) != null, 5000));
        NotificationApp stored = db.GetNotificationRemoteMessage(app.activity, m.id);
        assertEquals(m.content, stored.content);

        // shown as a system notification
        List<Notification> shown = shadowOf((NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification is posted by this point, and it belongs to this push.
        assertEquals(1, shown.size());
        assertEquals(m.title, shown.get(0).extras.getString(Notification.EXTRA_TITLE));

        // the tap starts the app, which opens the main screen at the message
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // Cleared so that nextStarted below sees only activities started along the tap chain, not
        // those started during sign-in.
        shadowOf(app.activity).clearNextStartedActivities();
        // Each pass builds the activity the current intent names and takes the next intent it
        // starts, waiting up to 10000 ms; the loop ends once an intent targets
        // MainIntentAndListener, however many activities come before it.
        while (!MainIntentAndListener.class.getName().equals(tap.getComponent().getClassName()))
            tap = nextStarted(Robolectric.buildActivity(activityClass(tap), tap).setup().get(), 10000);
        // The final intent is used to build the main screen, so its extras decide which fragment
        // opens.
        MainIntentAndListener main = Robolectric.buildActivity(MainIntentAndListener.class, tap).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof NotificationInformationFragment);
        // The message text is read from the opened fragment's view.
        assertEquals(m.content, ((TextView) main.findViewById(R.id.comm_message_text)).getText().toString());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
