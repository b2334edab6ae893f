/*
 * Signs in against the stub clinic server, opens a message from the bell's list and follows its
 * action button through the booking screens. It then checks on the stub server the statistics
 * counters and the visit saved with the message id. A second message, whose button rates a past
 * visit, must lead to that visit's description screen. The helpers look up views on whatever
 * fragment is at the top of nav_host_fragment, so each step reads the current screen.
 */
package ru.jalnezo.simedpatientcommon.notifications.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.jalnezo.gorizont.testing.Screens.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.gorizont.testing.Screens;
import ru.jalnezo.gorizont.testing.SignedIn;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.ReceptionRecordDescriptionFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel;
import ru.jalnezo.stubs.clinicserver.ClinicState;

/** Booking from a message (its preset, the statistics) and rating a visit from a message. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class BookFromMessageJobTest {
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    /**
     * Set at the start of the test; open and view read it, so it must be set before either runs.
     */
    private SignedIn app;

    /** Opens the message from the bell's list. */
    private void open(String title) {
        // The bell icon opens NotificationsFragment, the list of messages.
        app.activity.findViewById(R.id.iv_notification).performClick();
        NotificationsFragment screen = Screens.waitTop(app.activity, NotificationsFragment.class, 3000);
        RecyclerView list = screen.getView().findViewById(R.id.notifications_reciclerView);
        // Waits for the adapter and a row with the title, because the list fills in only after
        // loading.
        assertTrue(waitFor(() -> list.getAdapter() != null && Screens.rows(list).contains(title), 5000));
        // Every row whose texts contain the title is clicked, so the title has to appear on a
        // single row.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (Screens.texts(Screens.row(list, i)).contains(title)) Screens.row(list, i).performClick();
        assertTrue(waitFor(() -> Screens.top(app.activity) instanceof NotificationInformationFragment, 2000));
    }

    /**
     * Returns null while no fragment or view is on top, which is why the callers test for null
     * inside waitFor; the result type is whatever the caller assigns it to.
     */
    private <T extends View> T view(int id) {
        Fragment top = app.activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return top == null || top.getView() == null ? null : top.getView().findViewById(id);
    }

    /** Taps the first enabled chip of the group. */
    private boolean tap(int groupId) {
        // A group that is not shown yet gives null and the method returns false, so waitFor keeps
        // polling.
        ViewGroup group = view(groupId);
        for (int i = 0; group != null && i < group.getChildCount(); i++)
            if (group.getChildAt(i).isEnabled()) {
                group.getChildAt(i).performClick();
                return true;
            }
        return false;
    }

    /**
     * Finds the server's copy of a message by exact title, or null if there is none.
     */
    private ClinicState.Message onServer(String title) {
        for (ClinicState.Message m : server.state().messages) if (m.title.equals(title)) return m;
        return null;
    }

    @Test
    public void recordStartsBookingWithThePresetAndRateOpensTheVisit() {
        app = SignedIn.start(server);
        open("ЭКГ со скидкой 20%");
        Button record = app.activity.findViewById(R.id.comm_btn_record);
        record.performClick();
        // The record button starts booking at the worker list; this waits until at least one
        // worker row is laid out.
        assertTrue(waitFor(() -> view(R.id.rs_workers_selection) != null && ((RecyclerView) view(R.id.rs_workers_selection)).getChildCount() > 0, 5000));
        // The preset is read from the activity-scoped ReceptionRecordViewModel, so it is the same
        // instance the booking screens use.
        ReceptionRecordViewModel.PredefinedValues preset = new ViewModelProvider(app.activity).get(ReceptionRecordViewModel.class).getPredefinedValues();
        ClinicState.Message m = onServer("ЭКГ со скидкой 20%");
        assertEquals(m.id, preset.messageId);
        // Service 4 is the one the message offers; the same id shows up as servId on the booked
        // visit below.
        assertEquals(List.of(4), preset.services);
        // Pressing the record button was counted once on the server under message_record/ plus the
        // message id.
        assertEquals(Integer.valueOf(1), server.state().stats.get("message_record/" + m.id));

        RecyclerView workers = view(R.id.rs_workers_selection);
        // Books with the first worker in the list.
        workers.getChildAt(0).findViewById(R.id.btn_worker_record).performClick();
        // tap returns true only once an enabled date chip exists, so this also waits for the dates
        // to load; the time line below works the same way.
        assertTrue(waitFor(() -> tap(R.id.chipGroup_date), 8000));
        assertTrue(waitFor(() -> tap(R.id.chipGroup_time), 5000));
        // A condition that never holds, used as a 100 ms pause after picking the time and before
        // Next is pressed.
        waitFor(() -> false, 100);
        view(R.id.btn_next).performClick();
        // the message's service comes ticked
        assertTrue(waitFor(() -> view(R.id.ll_checkboxgroup) != null && ((ViewGroup) view(R.id.ll_checkboxgroup)).getChildCount() == 2, 5000));
        CheckBox ecg = (CheckBox) ((ViewGroup) view(R.id.ll_checkboxgroup)).getChildAt(1);
        assertTrue(ecg.getText().toString().startsWith("ЭКГ с расшифровкой") && ecg.isChecked());
        // The visit count is taken before confirming, so the new visit lands at index visits.
        int visits = server.state().visits.size();
        view(R.id.btn_next).performClick();
        assertTrue(waitFor(() -> view(R.id.btn_confirmation) != null && view(R.id.btn_confirmation).isShown(), 5000));
        view(R.id.btn_confirmation).performClick();
        assertTrue(waitFor(() -> view(R.id.btn_clinic_pay) != null && view(R.id.btn_clinic_pay).isShown(), 5000));
        view(R.id.btn_clinic_pay).performClick();

        // the booked visit is marked with the message
        assertTrue(waitFor(() -> server.state().stats.containsKey("message_create_record/" + m.id), 5000));
        // The visit appended after the count taken above is the new booking.
        ClinicState.Visit v = server.state().visits.get(visits);
        assertEquals(Integer.valueOf(m.id), v.sourceMessageId);
        assertEquals(4, v.services.get(0).getAsJsonObject().get("servId").getAsInt());
        // An empty back stack means every booking screen has been popped.
        assertTrue(waitFor(() -> app.activity.getSupportFragmentManager().getBackStackEntryCount() == 0, 5000)); // back on the main screen

        // a request to rate a past visit: the button opens that visit
        open("Оцените приём");
        record = app.activity.findViewById(R.id.comm_btn_record);
        // For a rating message the same button reads "Оценить прием" instead of a booking label.
        assertEquals("Оценить прием", record.getText().toString());
        record.performClick();
        Fragment visit = Screens.waitTop(app.activity, ReceptionRecordDescriptionFragment.class, 5000);
        // The message's objectId is the visit's idr; that visit's date in ClinicState.RU format
        // must appear on the description screen.
        ClinicState.Visit past = server.state().visitByIdr(Integer.parseInt(onServer("Оцените приём").objectId));
        assertTrue(waitFor(() -> Screens.texts(visit.getView()).contains(past.date.format(ClinicState.RU)), 5000));
    }
}
