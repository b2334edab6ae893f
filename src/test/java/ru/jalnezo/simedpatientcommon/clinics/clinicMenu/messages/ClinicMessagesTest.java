/*
 * Signs in, reads the newest message from the bell, then opens clinic messages from the drawer.
 * Checks that the drawer screen lists the same messages addressed to the signed-in patient, newest
 * first, with only the one just read marked as read. The expected titles are the server's messages
 * that addressedTo accepts for the test barcode and phone. The order of steps matters: the message
 * is read and the bell is left before the drawer screen is opened.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.gorizont.testing.Screens;
import ru.jalnezo.gorizont.testing.SignedIn;
import ru.jalnezo.gorizont.ui.branches.BranchFragment;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.notifications.ui.NotificationInformationFragment;
import ru.jalnezo.simedpatientcommon.notifications.ui.NotificationsFragment;
import ru.jalnezo.stubs.clinicserver.ClinicState;

/** The clinic messages list (drawer), also after a message was read from the bell. */
@RunWith(RobolectricTestRunner.class)
public class ClinicMessagesTest {
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    @Test
    public void clinicMessagesListTheServerMessagesAndShowOneReadFromTheBell() {
        SignedIn app = SignedIn.start(server);
        List<String> titles = new ArrayList<>();
        // Titles are collected in the server's order; they are sorted only for the final
        // comparison, because the screen orders newest first.
        for (ClinicState.Message m : server.state().messages)
            if (server.state().addressedTo(m, SignedIn.BARCODE, SignedIn.PHONE)) titles.add(m.title);
        // At least two messages are needed so that one read row and one or more unread rows are
        // compared.
        assertTrue(titles.size() >= 2);

        // the bell: read the newest message
        app.activity.findViewById(R.id.iv_notification).performClick();
        NotificationsFragment bell = Screens.waitTop(app.activity, NotificationsFragment.class, 3000);
        RecyclerView bellList = bell.getView().findViewById(R.id.notifications_reciclerView);
        // The bell list is ready once it has one row for each addressed message.
        assertTrue(Screens.waitFor(() -> bellList.getAdapter() != null && bellList.getAdapter().getItemCount() == titles.size(), 5000));
        View first = Screens.row(bellList, 0);
        String read = ((TextView) first.findViewById(R.id.tv_notification_title)).getText().toString();
        // The first bell row is the newest; its title is kept to find the same message in the
        // drawer list.
        first.performClick();
        assertNotNull(Screens.waitTop(app.activity, NotificationInformationFragment.class, 3000));
        app.activity.onBackPressed();
        assertNotNull(Screens.waitTop(app.activity, NotificationsFragment.class, 3000));
        // The two Back presses leave the details and then the bell, returning to the branch home.
        app.activity.onBackPressed();
        assertNotNull(Screens.waitTop(app.activity, BranchFragment.class, 3000));

        // the drawer (from the home): clinic messages (its resume gets the bell's "edited message" event)
        ((NavigationView) app.activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_clinic_messages, 0);
        ClinicMessagesFragment screen = Screens.waitTop(app.activity, ClinicMessagesFragment.class, 3000);
        RecyclerView list = screen.getView().findViewById(R.id.comm_clinicMessages_reciclerView);
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == titles.size(), 3000));
        // A short pause after the rows appear, so their read markers are set before they are
        // inspected.
        Screens.waitFor(() -> false, 200);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < titles.size(); i++) {
            View row = Screens.row(list, i);
            String title = ((TextView) row.findViewById(R.id.tv_notification_title)).getText().toString();
            shown.add(title);
            // The unread marker must be INVISIBLE only on the row whose title equals the one read;
            // if two messages shared that title, both would be expected as read.
            assertEquals(title, title.equals(read) ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.iv_notification_unread).getVisibility());
        }
        assertEquals(read, shown.get(0)); // newest first, as the bell
        shown.sort(null);
        titles.sort(null);
        // After sorting, the drawer must hold exactly the server's addressed titles, with nothing
        // missing or extra.
        assertEquals(titles, shown);
    }
}
