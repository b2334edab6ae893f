/*
 * Robolectric tests that sign in against the stub clinic server, open the specialists screen from
 * the branch home and compare what the list and the speciality spinner show with the server's own
 * data for branch 1. open waits until both the spinner and the unfiltered list have loaded. names
 * reads the full names shown on screen into a sorted set, and expected builds the same kind of set
 * from the server, so the two compare without regard to order. One test follows the first row to
 * its card and then into booking. The other selects each server speciality in the spinner in turn.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.gorizont.testing.Screens;
import ru.jalnezo.gorizont.testing.SignedIn;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.DoctorSelectionFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkerFragment;
import ru.jalnezo.stubs.clinicserver.ClinicState;

/** The specialists of the branch by speciality, a specialist's card, booking with the specialist. */
@RunWith(RobolectricTestRunner.class)
public class WorkersTest {
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    /**
     * Used only on the server side, to filter the expected specialists and free days, and to check
     * the branch preset in the booking; the screen itself is reached from the signed-in home.
     */
    private static final int BRANCH = 1;

    /** From the branch home's "Специалисты", once the list and the specialities are loaded. */
    private WorkersFragment open(SignedIn app) {
        app.activity.findViewById(ru.jalnezo.gorizont.R.id.andromeda_branch_btn_workers).performClick();
        WorkersFragment screen = Screens.waitTop(app.activity, WorkersFragment.class, 3000);
        Spinner specialities = screen.getView().findViewById(R.id.andromeda_workers_sp_doctors);
        // The spinner needs more than one entry, since position 0 stands for all specialities, as
        // the reset in the second test shows. The list must hold as many names as the server has
        // for any speciality. waitFor's result is ignored here, so a timeout only surfaces in the
        // caller's assertions.
        Screens.waitFor(() -> specialities.getCount() > 1 && names(list(screen)).size() == expected(0).size(), 8000);
        return screen;
    }

    private static RecyclerView list(WorkersFragment screen) {
        return screen.getView().findViewById(R.id.andromeda_workers_rv_workers);
    }

    private static Set<String> names(RecyclerView list) {
        Set<String> out = new TreeSet<>();
        // The adapter is read again on every pass because it can be absent while the screen loads;
        // with a null adapter the set stays empty.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = Screens.row(list, i);
            if (row == null) break; // the list is changing right now
            // A TreeSet sorts the names and keeps one copy of each, so two specialists with the
            // same full name count once on both sides.
            out.add(((TextView) row.findViewById(R.id.comm_workeritem_fio)).getText().toString());
        }
        return out;
    }

    /** The server's specialists of the branch with the speciality (0 = any). */
    private Set<String> expected(int doctorId) {
        Set<String> out = new TreeSet<>();
        // A doctorId of 0 accepts any speciality; the branch filter always uses BRANCH.
        for (JsonElement e : server.state().workers)
            if (server.state().fits(e.getAsJsonObject(), doctorId, BRANCH, 0)) out.add(server.state().fio(e.getAsJsonObject()));
        return out;
    }

    @Test
    public void specialistsCardShowsNearestFreeDayAndRecordStartsBookingWithHim() {
        SignedIn app = SignedIn.start(server);
        WorkersFragment screen = open(app);
        // The unfiltered list must match the server exactly, with no extra or missing names.
        assertEquals(expected(0), names(list(screen)));

        // the first row's card: the specialist and his nearest free day in the branch
        View row = Screens.row(list(screen), 0);
        String name = ((TextView) row.findViewById(R.id.comm_workeritem_fio)).getText().toString();
        JsonObject worker = null;
        // The server record is matched by full name. If several records share the name, the last
        // one wins; if none matches, worker stays null.
        for (JsonElement e : server.state().workers) if (server.state().fio(e.getAsJsonObject()).equals(name)) worker = e.getAsJsonObject();
        // The worker's first free day in the branch, formatted as ClinicState.RU, is the text
        // expected in the card's "nearest visit" line.
        String day = server.state().freeDays(worker, BRANCH).get(0).format(ClinicState.RU);
        row.findViewById(R.id.andromeda_workeritem_btn_info).performClick();
        WorkerFragment card = Screens.waitTop(app.activity, WorkerFragment.class, 3000);
        // The card loads its nearest day asynchronously, so this check waits. The name check on
        // the next line runs at once, after that wait.
        assertTrue(Screens.waitFor(() -> Screens.texts(card.getView()).contains("Ближайшая запись на " + day), 5000));
        assertTrue(Screens.texts(card.getView()).contains(name));

        app.activity.onBackPressed();
        // After Back, the row is taken from the list fragment that is now on top, not from the
        // earlier reference.
        screen = Screens.waitTop(app.activity, WorkersFragment.class, 3000);
        Screens.row(list(screen), 0).findViewById(R.id.andromeda_workeritem_btn_reception).performClick();
        // Booking from a row first asks which patient; the first one is taken.
        Screens.pickFirstPatient(app.activity);
        assertNotNull(Screens.waitTop(app.activity, DoctorSelectionFragment.class, 3000));
        // ViewModelProvider keyed on the activity returns the activity-scoped instance, so its
        // predefined values are the ones the booking flow started with.
        ReceptionRecordViewModel booking = new ViewModelProvider(app.activity).get(ReceptionRecordViewModel.class);
        // The specialist from the card must be preset as the booking's worker.
        assertEquals(worker.get("workerId").getAsInt(), booking.getPredefinedValues().workerId);
        assertEquals(BRANCH, booking.getPredefinedValues().branchId);
    }

    /** Each speciality of the list shows exactly the branch's specialists of it (one may be under several). */
    @Test
    public void specialityShowsItsSpecialistsOnly() {
        SignedIn app = SignedIn.start(server);
        WorkersFragment screen = open(app);
        Spinner specialities = screen.getView().findViewById(R.id.andromeda_workers_sp_doctors);
        int shown = 0;
        for (JsonElement e : server.state().doctors) {
            int doctorId = e.getAsJsonObject().get("id").getAsInt();
            String name = e.getAsJsonObject().get("name").getAsString();
            int position = -1;
            // Finds the spinner position whose item equals the speciality name. The last match
            // wins, and the position stays -1 when the name is absent.
            for (int i = 0; i < specialities.getCount(); i++) if (name.equals(specialities.getItemAtPosition(i))) position = i;
            // A speciality appears in the spinner exactly when the branch has specialists for it;
            // the name serves as the failure message.
            assertEquals(name, expected(doctorId).isEmpty(), position < 0);
            if (position < 0) continue;
            specialities.setSelection(position);
            // The condition is never true, so this call only lets 100 ms pass for the filter to
            // apply.
            Screens.waitFor(() -> false, 100);
            assertEquals(name, expected(doctorId), names(list(screen)));
            shown++;
        }
        // At least three specialities must have been selected and checked.
        assertTrue(shown >= 3);
        specialities.setSelection(0);
        Screens.waitFor(() -> false, 100);
        // Position 0 brings back the full, unfiltered list.
        assertEquals(expected(0), names(list(screen)));
        assertTrue(expected(1).size() > 1 && expected(3).size() == 1); // the cardiologist is also a therapist
    }
}
