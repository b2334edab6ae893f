/*
 * Drives the main activity of a signed-in app through its navigation drawer, a booking flow's back
 * presses and the double-back exit. Drawer items are fired through the menu and checked against
 * the NavController destination, the fragment the nav host shows, the checked item, the closed
 * drawer and the toolbar title. The booking test reads the activity-scoped
 * ReceptionRecordViewModel to see what each back press keeps or clears. Timed behaviour is driven
 * by idling the main looper for set spans.
 */
package ru.jalnezo.simedpatientcommon.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static ru.jalnezo.gorizont.testing.SignedIn.idle;
import static ru.jalnezo.gorizont.testing.SignedIn.waitFor;

import android.view.MenuItem;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.navigation.NavigationView;

import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.gorizont.testing.SignedIn;
import ru.jalnezo.gorizont.ui.branches.BranchFragment;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.barcode.BarcodeFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors.WorkersFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.medicalDocuments.EMRListFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.messages.ClinicMessagesFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.ReceptionRecordsFragment;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.creation.ProblemCreationFragment;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.list.ProblemsFragment;
import ru.jalnezo.simedpatientcommon.clinics.service.ClinicDoctorsFragment;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.profile.ProfileFragment;
import ru.jalnezo.simedpatientcommon.profile.newProfile.SelectUserFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.DoctorSelectionFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkerSelectionFragment;

/** The main screen, its drawer and its back button. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    /** Each drawer item opens its screen (the fixture's own check: signed in with the clinic card). */
    @Test
    public void eachDrawerItemOpensItsScreen() {
        SignedIn app = SignedIn.start(server);
        assertEquals(SignedIn.BARCODE, UserDataManager.getInstance(app.activity).getBarcodeObserver(app.clinicId, app.patient.PatientId));
        DrawerLayout drawer = app.activity.findViewById(R.id.drawer_layout);
        NavigationView nav = app.activity.findViewById(R.id.nav_view);
        NavController navController = Navigation.findNavController(app.activity, R.id.nav_host_fragment);
        // The drawer screen starts on BranchFragment, the nav_home screen.
        assertTrue(shownIn(app) instanceof BranchFragment);

        // Insertion order is kept, so the items are visited in this order and the loop ends back
        // on nav_home.
        Map<Integer, Class<? extends Fragment>> screens = new LinkedHashMap<>();
        screens.put(R.id.nav_workers, WorkersFragment.class);
        screens.put(R.id.nav_clinic_doctors, ClinicDoctorsFragment.class);
        screens.put(R.id.nav_card, BarcodeFragment.class);
        screens.put(R.id.nav_records, ReceptionRecordsFragment.class);
        screens.put(R.id.nav_medical_data, EMRListFragment.class);
        screens.put(R.id.nav_clinic_messages, ClinicMessagesFragment.class);
        screens.put(R.id.nav_problem, ProblemCreationFragment.class);
        screens.put(R.id.nav_problem_menu, ProblemsFragment.class);
        screens.put(R.id.nav_profile, ProfileFragment.class);
        screens.put(R.id.nav_home, BranchFragment.class);
        for (Map.Entry<Integer, Class<? extends Fragment>> e : screens.entrySet()) {
            // Reopened every round because choosing an item closes the drawer, as asserted below.
            drawer.openDrawer(GravityCompat.START);
            idle();
            MenuItem item = nav.getMenu().findItem(e.getKey());
            // True only when the menu handled the item id.
            assertTrue(nav.getMenu().performIdentifierAction(e.getKey(), 0));
            idle();
            // The item title is the failure message, so a failing item is named.
            assertEquals(item.getTitle().toString(), e.getKey().intValue(), navController.getCurrentDestination().getId());
            Fragment shown = shownIn(app);
            assertTrue(item.getTitle() + ": " + shown, e.getValue().isInstance(shown));
            assertNotNull(shown.getView());
            assertTrue(item.isChecked());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            // The toolbar title must follow the chosen item's title.
            assertEquals(item.getTitle().toString(), app.activity.getSupportActionBar().getTitle().toString());
        }
    }

    /** Back from a booking step clears that step's choice, then leaves the step. */
    @Test
    public void backFromABookingStepClearsItsChoice() {
        SignedIn app = SignedIn.start(server);
        NavigationView nav = app.activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_records, 0);
        idle();
        // The record button on the records screen starts the booking with the patient choice.
        app.activity.findViewById(R.id.btn_record).performClick();
        idle();
        SelectUserFragment who = (SelectUserFragment) find(app, SelectUserFragment.class);
        RecyclerView users = who.getView().findViewById(R.id.rv_users);
        // Measured and laid out by hand so the list binds its rows; without layout, getChildAt(0)
        // is null.
        users.measure(0, 0);
        users.layout(0, 0, 1000, 1000);
        users.getChildAt(0).performClick();
        // Advances the looper clock by 600 ms so that delayed work posted by the row click runs.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        DoctorSelectionFragment doctorStep = (DoctorSelectionFragment) find(app, DoctorSelectionFragment.class);
        assertNotNull(doctorStep);
        View next = doctorStep.getView().findViewById(R.id.btn_next);
        // Next becomes usable only once a doctor is chosen; polled for up to 5 s.
        assertTrue(waitFor(() -> next.getVisibility() == View.VISIBLE && next.isEnabled(), 5000));
        // The activity-scoped model, read here to see the booking's choices.
        ReceptionRecordViewModel booking = new ViewModelProvider(app.activity).get(ReceptionRecordViewModel.class);
        next.performClick();
        idle();
        Fragment workerStep = find(app, WorkerSelectionFragment.class);
        assertNotNull(workerStep);
        RecyclerView workers = workerStep.getView().findViewById(R.id.rs_workers_selection);
        assertTrue(waitFor(() -> workers.getAdapter() != null, 5000));   // the specialists are shown
        // The chosen doctor id, unboxed; a positive id means one was picked.
        int doctor = booking.getDoctorId().getValue();
        assertTrue(doctor > 0);

        app.activity.onBackPressed();                           // leaves the specialist step: the doctor stays chosen
        idle();
        assertNotNull(find(app, DoctorSelectionFragment.class));
        assertEquals(doctor, booking.getDoctorId().getValue().intValue());
        app.activity.onBackPressed();                           // leaves the doctor step: its choice is cleared
        idle();
        // -1 marks that no doctor is chosen, and the selected doctor object is cleared too.
        assertEquals(-1, booking.getDoctorId().getValue().intValue());
        assertNull(booking.getSelectedDoctor().getValue());
        // With both steps left, no entries remain on the activity's back stack.
        assertEquals(0, app.activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** With an empty back stack the first back asks for a second press; a second press within 2 s exits. */
    @Test
    public void doubleBackExits() {
        SignedIn app = SignedIn.start(server);
        app.activity.onBackPressed();
        // The first press only shows the prompt toast.
        assertEquals("Нажмите еще раз для выхода", ShadowToast.getTextOfLatestToast());
        assertFalse(app.activity.isFinishing());
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);   // too late: asks again
        app.activity.onBackPressed();
        // Still open, because this press started a new 2 s window.
        assertFalse(app.activity.isFinishing());
        // 1.5 s later falls within that window, so the third press finishes the activity.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        app.activity.onBackPressed();
        assertTrue(app.activity.isFinishing());
    }

    /**
     * Looks only at the activity manager's top-level fragments, where the booking steps are found;
     * returns the first added match, or null.
     */
    private static Fragment find(SignedIn app, Class<? extends Fragment> type) {
        for (Fragment f : app.activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.isAdded()) return f;
        return null;
    }

    /** The screen the nav host shows. */
    private static Fragment shownIn(SignedIn app) {
        NavHostFragment host = (NavHostFragment) app.activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The primary navigation fragment of the host's child manager is the fragment for the
        // current destination.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
