/*
 * Seeds the stub clinic server with a confirmed visit three hours ahead and signs in so the
 * reminder message reaches the local database. It then pushes the reminder, which opens
 * MainIntentAndListener at NotificationDialogFragment. The tests press the dialog's buttons and
 * read the transcript straight from its RecyclerView. They check the answer recorded on the visit,
 * the transcript kept after a second push or after the dialog returns from the back stack, and the
 * toast shown when the server is down. openReminder sets app and main, so each test calls it
 * first.
 */
package ru.jalnezo.simedpatientcommon.notifications.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.jalnezo.gorizont.testing.SignedIn.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.gorizont.testing.SignedIn;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.notifications.repository.MessageDBRepository;
import ru.jalnezo.simedpatientcommon.notifications.service.FirebaseMessageService;
import ru.jalnezo.simedpatientcommon.start.MainIntentAndListener;
import ru.jalnezo.stubs.clinicserver.ClinicState;

/** A visit reminder opens the confirmation dialog; the answer reaches the clinic; the transcript is kept. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmationDialogJobTest {
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    private SignedIn app;
    /**
     * The main activity opened by the latest push; a second push replaces it, so transcript reads
     * the current one.
     */
    private MainIntentAndListener main;

    /** The reminder pushed by the clinic: the main screen opens at the message. */
    private MainIntentAndListener pushReminder(SignedIn app, int messageId) {
        // With objectType 105 and a notificationId, the service starts the main screen directly
        // instead of posting a notification, so the started intent is taken from the application
        // below.
        RemoteMessage push = new RemoteMessage.Builder("clinic@fcm.googleapis.com").setMessageId("r" + messageId)
                .addData("gcm.n.e", "1").addData("gcm.n.title", "Напоминание о приёме").addData("gcm.n.body", "Подтвердите визит")
                .addData("objectType", "105").addData("notificationId", String.valueOf(messageId)).build();
        Robolectric.setupService(FirebaseMessageService.class).onMessageReceived(push);
        // Robolectric only records the started intent, so it is built into a real activity by
        // hand.
        Intent started = shadowOf(app.activity.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MainIntentAndListener.class, started).setup().get();
    }

    private List<String> transcript() {
        RecyclerView rv = main.findViewById(R.id.comm_clinicMessages_reciclerView);
        // The list is measured and laid out by hand at 1080 by 5000 pixels so its rows exist as
        // child views before they are read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        List<String> texts = new ArrayList<>();
        // Child views are read, not adapter items, so only rows that were laid out are returned.
        for (int i = 0; i < rv.getChildCount(); i++)
            texts.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_message_content)).getText().toString());
        return texts;
    }

    /** A reminder for a confirmed visit in three hours, opened from its push; returns the clinic's message. */
    private ClinicState.Message openReminder(ClinicState.Visit v) {
        ClinicState st = server.state();
        // The visit is set three hours after the stub server's own clock.
        LocalDateTime at = st.now().plusHours(3);
        v.barcode = SignedIn.BARCODE;
        v.phone = SignedIn.PHONE;
        v.workerId = 2;
        v.doctorId = 3;
        v.branchId = 1;
        v.date = at.toLocalDate();
        // Seconds and nanoseconds are dropped so the visit starts on a whole minute; it ends 30
        // minutes later.
        v.start = at.toLocalTime().withSecond(0).withNano(0);
        v.end = v.start.plusMinutes(30);
        v.state = 1;
        // Adding the visit makes the server add a reminder message, which is taken below as the
        // last one in st.messages.
        st.addVisit(v);
        app = SignedIn.start(server);
        // Taken as the last message; the next line checks that it refers to this visit.
        ClinicState.Message reminder = st.messages.get(st.messages.size() - 1);
        assertEquals(String.valueOf(v.idr), reminder.objectId);
        // Signing in fetches the messages; the reminder has to be stored locally before the push
        // opens it.
        assertTrue(waitFor(() -> new MessageDBRepository().GetNotificationRemoteMessage(app.activity, reminder.id) != null, 5000));

        main = pushReminder(app, reminder.id);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof NotificationDialogFragment);
        // Before any answer the transcript holds two lines, the reminder text first.
        assertTrue(waitFor(() -> transcript().size() == 2, 5000));
        assertEquals(reminder.content, transcript().get(0));
        return reminder;
    }

    @Test
    public void reminderAnsweredAndTranscriptKept() {
        ClinicState st = server.state();
        ClinicState.Visit v = new ClinicState.Visit();
        ClinicState.Message reminder = openReminder(v);
        Button yes = main.findViewById(R.id.notif_btn_left);
        assertEquals("Приду", yes.getText().toString());

        yes.performClick();
        // The server sets confirmState on its visit once the answer arrives; 1 follows the "Приду"
        // button.
        assertTrue(waitFor(() -> v.confirmState != null, 5000));
        assertEquals(1, (int) v.confirmState);
        // Four lines: the reminder, the question, the chosen answer and the clinic's reply.
        List<String> answered = List.of(reminder.content, "Подтвердите, пожалуйста, что придёте на приём.", "Приду", "Спасибо за ответ!");
        assertTrue(waitFor(() -> transcript().equals(answered), 5000));
        // Waits until the server's appData is no longer empty after the answer.
        assertTrue(waitFor(() -> !st.appData.isEmpty(), 5000));

        // pushed again: the dialog shows the kept transcript instead of asking again
        main = pushReminder(app, reminder.id);
        // On a second push the dialog shows three lines ending with the earlier answer, and the
        // answer button is hidden.
        assertTrue(waitFor(() -> transcript().size() == 3, 5000));
        assertEquals("Приду", transcript().get(2));
        assertEquals(View.GONE, main.findViewById(R.id.notif_btn_left).getVisibility());
        // Still one recorded answer, so the second opening sent nothing.
        assertEquals(1, st.recordAnswers.size());
    }

    @Test
    public void answerKeptWhenTheDialogIsShownAgain() {
        ClinicState.Message reminder = openReminder(new ClinicState.Visit());
        ((Button) main.findViewById(R.id.notif_btn_right)).performClick();
        List<String> answered = List.of(reminder.content, "Подтвердите, пожалуйста, что придёте на приём.", "Не смогу",
                "Перенести приём? Администратор может связаться с вами.");
        assertTrue(waitFor(() -> transcript().equals(answered), 5000));

        // another screen opens over the dialog and is closed: the dialog keeps the answer and the step
        main.ChangeFragment(new androidx.fragment.app.Fragment(), "other", true);
        // Idling runs the pending fragment transaction so the empty fragment is on top before the
        // back stack is popped.
        SignedIn.idle();
        main.getSupportFragmentManager().popBackStack();
        // The condition is expected to stay false, so this waits the full 2000 ms, giving the
        // restored dialog time to change its transcript if it would.
        waitFor(() -> !transcript().equals(answered), 2000);
        assertEquals(answered, transcript());
        // The left button now offers the next step's choice, which shows that the dialog came back
        // at the step after "Не смогу".
        assertEquals("Позвоните мне", ((Button) main.findViewById(R.id.notif_btn_left)).getText().toString());
    }

    @Test
    public void failedAnswerIsShown() {
        openReminder(new ClinicState.Visit());
        // With the stub server stopped, sending the answer fails.
        server.server().stop();
        ((Button) main.findViewById(R.id.notif_btn_left)).performClick();
        // The failure is reported to the patient as a toast.
        assertTrue(waitFor(() -> "Ответ не отправлен. Проверьте подключение к интернету".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
