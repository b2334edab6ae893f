/*
 * Drives the signed-in app against the stub clinic server through the patient's own feedback
 * requests. It seeds a request the clinic has already answered straight into server state, opens
 * the list from the drawer and then the request's thread. From the thread it sends a text and a
 * picture, then goes back to the list. Checks cover both the screens and what the app changed on
 * the server: the answer's read flag, appended messages and the calls made. The steps must run in
 * this order, because each reuses the thread view and message list from the one before.
 */
package ru.jalnezo.simedpatientcommon.clinics.feedback.problems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.jalnezo.gorizont.testing.Screens.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.gorizont.testing.Screens;
import ru.jalnezo.gorizont.testing.SignedIn;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.list.ProblemsFragment;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.messages.ProblemMessagesFragment;
import ru.jalnezo.stubs.clinicserver.ClinicState;

/** My requests → a request's thread: the clinic's messages read, a text and a picture sent; back refreshes the list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class MyRequestsJobTest {
    /**
     * JUnit builds a new test instance per method, so each test gets its own stub server whose
     * state can be seeded before the app first loads anything.
     */
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    /**
     * Returns the displayed text of the TextView with this id under root; a ClassCastException
     * here means the id now points at a different view type.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void threadReadRepliedWithTextAndPicture() {
        // a request the clinic has answered
        ClinicState st = server.state();
        // The problem is put into server state before SignedIn.start, so the list's first load
        // already contains it.
        ClinicState.Problem p = new ClinicState.Problem();
        // The id comes from the server state's own counter so it cannot clash with problems the
        // state already holds.
        p.id = st.nextProblemId();
        p.categoryId = 1;
        p.barcode = SignedIn.BARCODE;
        p.phone = SignedIn.PHONE;
        p.message = "Долго ждал в регистратуре.";
        p.date = ClinicState.utc();
        st.problems.add(p);
        // answerProblem returns the clinic's message, which is kept so the test can later watch
        // its readed flag change on the server side.
        ClinicState.ProblemMessage answer = st.answerProblem(p, "Приносим извинения, мы разберёмся.");

        // The signed-in app opens on its home screen; the next line taps the drawer's menu entry
        // for the requests list.
        SignedIn app = SignedIn.start(server);
        ((NavigationView) app.activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_problem_menu, 0);
        // waitTop waits up to 3000 ms for ProblemsFragment to become the top fragment and returns
        // it.
        RecyclerView requests = Screens.waitTop(app.activity, ProblemsFragment.class, 3000).getView().findViewById(R.id.rv_problems);
        // The list loads asynchronously; waiting for the status text first keeps the exact row
        // check below from racing the load.
        assertTrue(waitFor(() -> Screens.rows(requests).contains("Дан ответ"), 5000));
        // A row is expected as category name, status and message joined by " | "; category 1 is
        // expected to display as "Качество обслуживания".
        assertTrue(Screens.rows(requests).contains("Качество обслуживания | Дан ответ | " + p.message));

        // the thread: the request and the clinic's answer, which is reported read
        Screens.row(requests, 0).performClick();
        // This root view and the messages list are used by every later step, so the thread screen
        // has to stay on top until the back press.
        View thread = Screens.waitTop(app.activity, ProblemMessagesFragment.class, 3000).getView();
        RecyclerView messages = thread.findViewById(R.id.rv_messages);
        // The clinic's answer arrives with the thread's own load, so the test waits for it before
        // checking the header fields.
        assertTrue(waitFor(() -> Screens.rows(messages).contains(answer.message), 5000));
        assertEquals("Дан ответ", text(thread, R.id.tv_status));
        assertEquals("Качество обслуживания", text(thread, R.id.tv_category));
        assertEquals(p.message, text(thread, R.id.tv_message));
        // Opening the thread is expected to mark the clinic's answer as read on the server; that
        // happens asynchronously, hence the wait rather than a plain assert.
        assertTrue(waitFor(() -> answer.readed, 5000));

        // a text reply
        ((EditText) thread.findViewById(R.id.et_input_message)).setText("Спасибо!");
        // Sends the typed text; the message should then appear both on screen and as the last
        // entry of the problem on the server.
        thread.findViewById(R.id.iv_send).performClick();
        assertTrue(waitFor(() -> Screens.rows(messages).contains("Спасибо!"), 5000));
        // The newest message is the last one in the problem's message list held by the server.
        ClinicState.ProblemMessage reply = p.messages.get(p.messages.size() - 1);
        assertEquals("Спасибо!", reply.message);
        // The test expects source 2 on a reply sent from the app.
        assertEquals(2, reply.source);

        // a picture from the system picker
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A real 40×30 PNG is encoded so that the app's image decoding gets valid bytes for the
        // picked URI.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Robolectric's content resolver will hand these bytes to the app when it opens the picked
        // URI.
        shadowOf(app.activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        thread.findViewById(R.id.iv_add_file).performClick();
        // The attach button starts a chooser for a result; the actual GET_CONTENT request is
        // wrapped inside it under EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Answers the chooser as if the user picked the image; the app should then show it as a
        // preview before sending.
        shadowOf(app.activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(View.VISIBLE, thread.findViewById(R.id.iv_image).getVisibility());
        thread.findViewById(R.id.iv_send).performClick();
        // contentType 2 is what the test expects for the picture message stored on the server.
        assertTrue(waitFor(() -> p.messages.get(p.messages.size() - 1).contentType == 2, 5000));
        // When the adapter's count equals the server's message count, the thread has reloaded
        // after the picture was sent.
        assertTrue(waitFor(() -> messages.getAdapter().getItemCount() == p.messages.size(), 5000));
        // The preview must be hidden again once the picture is sent.
        assertEquals(View.GONE, thread.findViewById(R.id.iv_image).getVisibility());
        assertTrue(waitFor(() -> server.calls().contains("get_feedback_message"), 5000)); // the thread loads the picture's content

        // back: the list shows the request's new state
        app.activity.onBackPressed();
        // Back pops the thread and the list reloads; after the patient's reply the request is
        // expected to show "Ожидает ответа" instead of "Дан ответ".
        RecyclerView again = Screens.waitTop(app.activity, ProblemsFragment.class, 3000).getView().findViewById(R.id.rv_problems);
        assertTrue(waitFor(() -> Screens.rows(again).contains("Ожидает ответа"), 5000));
    }
}
