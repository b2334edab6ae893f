/*
 * Drives the signed-in main screen under Robolectric against the stub clinic server held by the
 * rule. Each step is checked twice: on screen, through the bell's drawable and the list's laid-out
 * rows, and in the server's message state, through each message's read and deleted barcode sets.
 * The single test stores the started app in the `app` field, which every helper reads, so
 * `SignedIn.start` must run before any helper is called. Swipes are built from raw touch events,
 * and the main looper's clock is then advanced so that the touch handling and animations run.
 */
package ru.jalnezo.simedpatientcommon.notifications.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.jalnezo.gorizont.testing.SignedIn.idle;
import static ru.jalnezo.gorizont.testing.SignedIn.waitFor;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.gorizont.testing.SignedIn;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.stubs.clinicserver.ClinicState;

/** The bell opens the server's messages; read, delete with undo, toggle read. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {
    /**
     * A fresh rule for the test; its `state().messages` list is where reads and deletions made by
     * the app are looked up by title.
     */
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    /**
     * Set at the very start of the test; each helper below dereferences it.
     */
    private SignedIn app;

    /**
     * Returns the fragment placed directly in `nav_host_fragment`; the test expects the message's
     * detail screen to be found there after a row is clicked.
     */
    private Fragment shown() {
        return app.activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    private RecyclerView list() {
        return app.activity.findViewById(R.id.notifications_reciclerView);
    }

    /**
     * `findViewByPosition` returns null for a position that is not laid out, so `rowTitle` and
     * `rowUnread` can only read rows currently on screen; the test uses positions 0 to 2 of a
     * three-item list.
     */
    private View row(int position) {
        return list().getLayoutManager().findViewByPosition(position);
    }

    private String rowTitle(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_notification_title)).getText().toString();
    }

    /**
     * A visible dot means the row is unread; GONE and INVISIBLE both count as read.
     */
    private boolean rowUnread(int position) {
        return row(position).findViewById(R.id.iv_notification_unread).getVisibility() == View.VISIBLE;
    }

    /**
     * Compares the resource the bell's drawable was created from, through Robolectric's shadow, so
     * any drawable other than `ic_unread_notify` counts as no unread messages.
     */
    private boolean bellUnread() {
        ImageView bell = app.activity.findViewById(R.id.iv_notification);
        return shadowOf(bell.getDrawable()).getCreatedFromResId() == R.drawable.ic_unread_notify;
    }

    /**
     * Linear search by title; the first match wins if titles repeat, and null is returned when no
     * message has that title.
     */
    private ClinicState.Message onServer(String title) {
        for (ClinicState.Message m : server.state().messages) if (m.title.equals(title)) return m;
        return null;
    }

    /** A finger drags the row across the list to one side. */
    private void swipe(int position, boolean left) {
        // Worked example: for a list 1080 wide, x = 540 and `to` = -1080 for a left swipe or 2160
        // for a right one, so the drag covers 1620 px, one and a half widths, in either direction.
        RecyclerView rv = list();
        View row = row(position);
        float y = row.getTop() + row.getHeight() / 2f, x = rv.getWidth() / 2f, to = left ? -rv.getWidth() : 2 * rv.getWidth();
        long t = SystemClock.uptimeMillis();
        // All events share the down time `t`; ten ACTION_MOVE steps 10 ms apart advance linearly
        // (the i-th at x + (to - x)·i/10), so the last one lands exactly on `to` before ACTION_UP
        // at t + 110.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + (to - x) * i / 10, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
        // Advancing by a full second of looper time lets the swipe's settle animation and its
        // callbacks finish before the caller inspects the rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Depth-first search from `root` over children in index order; `contentEquals` compares by
     * characters, so styled text also matches, and null is returned when nothing in the tree
     * matches.
     */
    private static TextView withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void readDeleteWithUndoAndToggleRead() {
        app = SignedIn.start(server);
        // the main screen fetched the patient's messages: the bell shows unread ones
        assertTrue(waitFor(this::bellUnread, 5000));
        app.activity.findViewById(R.id.iv_notification).performClick();
        // Each guard is needed because the list view and its adapter exist only after the bell's
        // navigation and the load complete; three items are expected from the stub.
        assertTrue(waitFor(() -> list() != null && list().getAdapter() != null && list().getAdapter().getItemCount() == 3, 5000));
        assertEquals("Оцените приём", rowTitle(0)); // newest first
        assertEquals("Режим работы в праздники", rowTitle(2));

        // a row opens the message: its text and picture; the server has it read
        row(2).performClick();
        // Runs the pending main-thread work so the click's navigation has happened before the
        // fragment is checked.
        idle();
        assertTrue(shown() instanceof NotificationInformationFragment);
        assertEquals("В праздничные дни отделение на Ленина работает с 9:00 до 15:00.",
                ((TextView) app.activity.findViewById(R.id.comm_message_text)).getText().toString());
        assertTrue(waitFor(() -> app.activity.findViewById(R.id.comm_iv).getVisibility() == View.VISIBLE, 5000));
        // Opening the message is reported to the server separately from showing it, so the test
        // waits for the signed-in barcode to appear in that message's read set.
        assertTrue(waitFor(() -> onServer("Режим работы в праздники").read.contains(SignedIn.BARCODE), 5000));
        app.activity.onBackPressed();
        // Going back recreates the list, so the test waits until row 2 is laid out again before
        // reading its dot.
        assertTrue(waitFor(() -> list() != null && list().getAdapter() != null && row(2) != null, 5000));
        assertFalse(rowUnread(2));

        // a swipe to the left deletes after a while; "Отменить" keeps the message
        swipe(0, true);
        // Right after the swipe the deleted row is gone from the list and the next message has
        // moved up to position 0, before any server deletion.
        assertEquals("ЭКГ со скидкой 20%", rowTitle(0));
        // The undo control lies outside the list, so it is found by its text anywhere in the
        // window's view tree.
        withText(app.activity.getWindow().getDecorView(), "Отменить").performClick();
        idle();
        assertEquals("Оцените приём", rowTitle(0));
        // The same row is swiped again, this time without undo; the server must record the
        // deletion for this barcode within the 6000 limit.
        swipe(0, true);
        assertTrue(waitFor(() -> onServer("Оцените приём").deleted.contains(SignedIn.BARCODE), 6000));
        assertEquals(2, list().getAdapter().getItemCount());
        // The local database is read directly to confirm the deleted message is gone from the
        // stored messages as well.
        assertEquals(2, new DBHelper(app.activity).ReadAllNotifications().size());

        // a swipe to the right marks the last unread one read: the bell turns plain; again: unread
        assertTrue(rowUnread(0));
        swipe(0, false);
        assertFalse(rowUnread(0));
        assertTrue(waitFor(() -> !bellUnread(), 2000));
        swipe(0, false);
        assertTrue(rowUnread(0));
        assertTrue(waitFor(this::bellUnread, 2000));
    }
}
