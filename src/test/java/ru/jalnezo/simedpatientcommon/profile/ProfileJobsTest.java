/*
 * Exercises the profile, family-member, patient-choice and sign-out flows of the signed-in app
 * under Robolectric against the stub clinic server; its static helpers have package access so
 * other tests can reuse them. Members either go straight into the database with
 * `addAuthorizedMember` or through the add form with `fillMember`, after which `lastPatient` finds
 * the new id. Authorization depends on services the app starts: `runStartedServices` replays
 * Robolectric's recorded stops and starts onto real service controllers kept in the static
 * `services` list, which `stopServices` must empty once a test that used it ends. Sign-out checks
 * follow the restarted splash and start activities down to the phone step.
 */
package ru.jalnezo.simedpatientcommon.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.jalnezo.gorizont.testing.Screens.texts;
import static ru.jalnezo.gorizont.testing.SignedIn.idle;
import static ru.jalnezo.gorizont.testing.SignedIn.waitFor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.gorizont.testing.SignedIn;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.authorization.accountManager.AuthPreferences;
import ru.jalnezo.simedpatientcommon.clinics.authentication.ClinicBottomWaitingAuthenticationFragment;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataViewModel;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.profile.newProfile.AddProfileFragment;
import ru.jalnezo.simedpatientcommon.profile.newProfile.SelectUserFragment;
import ru.jalnezo.simedpatientcommon.start.SplashActivity;
import ru.jalnezo.simedpatientcommon.start.StartActivity;
import ru.jalnezo.stubs.clinicserver.ClinicState;

/** Profile, family members, clinic authorization, choosing the patient, log out, account deletion. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * A fresh stub server for each test; cards, accounts, the delete code and the list of received
     * calls are read from it.
     */
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    /** Own data, the family list, a member's screen, excluding the member. */
    @Test
    public void profileShowsFamilyAndExcludesMember() {
        SignedIn app = SignedIn.start(server);
        // Анна is stored with a clinic barcode, so she is listed as a family member with a card;
        // her id is kept to check her removal.
        int member = addAuthorizedMember(app, "Петрова", "Анна", "Ивановна", "2012-09-03", "2000000000024");

        Fragment profile = openProfile(app);
        View v = profile.requireView();
        // The signed-in patient's own data; the birth date is shown as dd.mm.yyyy.
        assertEquals("Петров", text(v, R.id.comm_profile_tv_surname));
        assertEquals("Иван", text(v, R.id.comm_profile_tv_name));
        assertEquals("12.04.1985", text(v, R.id.comm_profile_tv_birthdate));
        // The empty-family notice is hidden while at least one member exists, and it reappears
        // once Анна is excluded.
        assertEquals(View.GONE, v.findViewById(R.id.infoZeroFamily).getVisibility());
        RecyclerView rows = v.findViewById(R.id.rv_users);
        // Exactly one row: only the member appears in the family list.
        assertEquals(1, rows.getChildCount());
        assertEquals("Петрова Анна Ивановна", text(rows.getChildAt(0), R.id.tv_family_fio));

        rows.getChildAt(0).performClick();
        idle();
        Fragment family = current(app);
        assertTrue(family instanceof FamilyProfileFragment);
        assertEquals("Анна", text(family.requireView(), R.id.comm_profile_tv_name));
        assertEquals("03.09.2012", text(family.requireView(), R.id.comm_profile_tv_birthdate));
        assertEquals("Супруг(а)", text(family.requireView(), R.id.tv_role));

        // On a member's screen this icon excludes that member, after the confirmation dialog,
        // rather than signing the user out.
        family.requireView().findViewById(R.id.comm_profile_iv_logout).performClick();
        idle();
        confirm(app);
        assertNull(new DBHelper(app.activity).ReadPatient(member));
        assertTrue(current(app) instanceof ProfileFragment);
        assertEquals(View.VISIBLE, current(app).requireView().findViewById(R.id.infoZeroFamily).getVisibility());
        // Excluding a member leaves the signed-in patient as the current user.
        assertEquals(app.patient.PatientId, UserDataManager.getInstance(app.activity).getCurrentUser().PatientId);
    }


    /** A member the clinic knows is saved, authorized (checker service) and listed with its card; one it doesn't know ends in the failure choices; a second known member is listed too and opens from the list. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's screen and real text sizes: the profile's form leaves room for one family row
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addedMemberIsAuthorizedAtTheClinic() {
        SignedIn app = SignedIn.start(server);
        // A card known only to the server: its data matches what the form types later (20052016,
        // shown as 20.05.2016), and its phone is the signed-in phone.
        ClinicState.Card son = new ClinicState.Card();
        son.barcode = server.state().newBarcode();
        son.surname = "Петров";
        son.name = "Михаил";
        son.patronymic = "Иванович";
        son.birthdate = "2016-05-20";
        son.gender = "M";
        son.phone = app.phone;
        server.state().cards.add(son);
        // The `finally` block destroys every controller that `runStartedServices` created, even
        // after a failed assertion, so the shared static list starts empty for the next test.
        try {
            openProfile(app).requireView().findViewById(R.id.btn_change_user).performClick();
            idle();
            fillMember(app, "Петрова", "Анна", "Ивановна", "03092012");
            // Taken right after saving, so the highest id is the member just added.
            int member = lastPatient(app);
            assertEquals("Петрова", new DBHelper(app.activity).ReadPatient(member).Surname);
            // Waits for the checker service to record this barcode for the member and for the
            // authorization sheet to close.
            awaitAuthorized(app, member, "2000000000024");
            RecyclerView rows = current(app).requireView().findViewById(R.id.rv_users);
            assertEquals("Петрова Анна Ивановна", text(rows.getChildAt(0), R.id.tv_family_fio));
            // The marker stays invisible for a member who has a card in the clinic, as the patient
            // sheet test also shows.
            assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.iv_is_active).getVisibility());

            current(app).requireView().findViewById(R.id.btn_change_user).performClick();
            idle();
            // Nobody with these details has a card on the server.
            fillMember(app, "Сидоров", "Пётр", "Ильич", "01011990");
            // The sheet is captured before the services run, so its view can be watched while the
            // refusal arrives.
            View refused = authorizationSheet(app).requireView();
            int stranger = lastPatient(app);
            runStartedServices(app);
            assertTrue("refused", waitFor(() -> refused.findViewById(R.id.btn_remove_profile).getVisibility() == View.VISIBLE, 15000));
            assertTrue(text(refused, R.id.message).contains("Пациент не найден в клинике"));
            assertEquals(View.VISIBLE, refused.findViewById(R.id.btn_remove_phone).getVisibility());
            // Removing the profile deletes the stored patient; the services are replayed again so
            // they receive whatever stop or start this caused.
            refused.findViewById(R.id.btn_remove_profile).performClick();
            idle();
            runStartedServices(app);
            assertNull(new DBHelper(app.activity).ReadPatient(stranger));
            assertTrue("the form again", current(app) instanceof AddProfileFragment);

            // The son's details, typed so that they match the server card added above.
            fillMember(app, "Петров", "Михаил", "Иванович", "20052016");
            awaitAuthorized(app, lastPatient(app), son.barcode);
            rows = current(app).requireView().findViewById(R.id.rv_users);
            // Both members are laid out as children, in the order they were added.
            assertEquals("both rows shown", 2, rows.getChildCount());
            assertEquals("Петров Михаил Иванович", text(rows.getChildAt(1), R.id.tv_family_fio));
            rows.getChildAt(1).performClick();
            idle();
            Fragment family = current(app);
            assertTrue("the second member's card: " + family, family instanceof FamilyProfileFragment);
            assertEquals("Михаил", text(family.requireView(), R.id.comm_profile_tv_name));
            assertEquals("20.05.2016", text(family.requireView(), R.id.comm_profile_tv_birthdate));
        } finally {
            stopServices();
        }
    }

    /** Before booking, the patient sheet lists the patients; one without a card opens the authorization sheet, one with a card becomes current and the booking goes on. */
    @Test
    public void patientIsChosenBeforeBooking() {
        SignedIn app = SignedIn.start(server);
        int anna = addAuthorizedMember(app, "Петрова", "Анна", "Ивановна", "2012-09-03", "2000000000024");
        // No barcode, so this member has no card in the clinic.
        int stranger = addAuthorizedMember(app, "Сидоров", "Пётр", "Ильич", "1990-01-01", null);
        NavigationView nav = app.activity.findViewById(R.id.nav_view);
        // Opens the specialists list from the drawer; the patient is chosen from there.
        nav.getMenu().performIdentifierAction(R.id.nav_workers, 0);

        RecyclerView rows = patientSheet(app);
        // Three rows: the signed-in patient and the two members, with Анна at 1 and Сидоров at 2.
        assertEquals(3, rows.getChildCount());
        assertEquals("Сидоров Пётр Ильич", text(rows.getChildAt(2), R.id.item_tv_name_user));
        // The marker is visible for the member without a card and invisible for Анна, who has one.
        assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.iv_is_active).getVisibility());
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.iv_is_active).getVisibility());
        rows.getChildAt(2).findViewById(R.id.lv_item_user_for_select).performClick();
        idle();
        BottomSheetDialogFragment auth = authorizationSheet(app);
        // The sheet carries the chosen member's id under "arg_patient_id".
        assertEquals(stranger, auth.requireArguments().getInt("arg_patient_id"));
        // The request reached the server even though the sheet is closed without waiting for its
        // answer.
        assertTrue(waitFor(() -> server.calls().contains("authorization_http_request"), 5000));
        auth.requireView().findViewById(R.id.iv_close).performClick();
        idle();

        // The patient sheet is opened again from the first specialist.
        rows = patientSheet(app);
        rows.getChildAt(1).findViewById(R.id.lv_item_user_for_select).performClick();
        // Advances the main looper 600 ms rather than just draining it, so work posted with a
        // delay within that window runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(anna, UserDataManager.getInstance(app.activity).getCurrentUser().PatientId);
        // The choice reaches both the manager's current user and the activity's shared view model.
        assertEquals(anna, new ViewModelProvider(app.activity).get(UserDataViewModel.class).getCurrentUser().getValue().PatientId);
        // Compared by simple name: choosing a patient who has a card continues to the doctor
        // selection screen.
        assertEquals("DoctorSelectionFragment", current(app).getClass().getSimpleName());
    }

    /** Log out clears the app's data and starts again at the splash, which goes to the phone step. */
    @Test
    public void logOutClearsDataAndStartsAgain() {
        SignedIn app = SignedIn.start(server);
        openProfile(app).requireView().findViewById(R.id.comm_profile_iv_logout).performClick();
        idle();
        confirm(app);
        assertSignedOut(app);
        // Signing out clears local data only; the account is still on the server.
        assertTrue(server.state().accounts.containsKey(app.phone));
    }

    /** Deleting the account: the server's code, a wrong code refused, the right one deletes the account and logs out. */
    @Test
    public void accountIsDeletedWithTheCode() {
        SignedIn app = SignedIn.start(server);
        openProfile(app).requireView().findViewById(R.id.btn_remove_profile).performClick();
        idle();
        confirm(app);
        // The confirmation opens a code sheet found by its fragment tag.
        DialogFragment sheet = (DialogFragment) app.activity.getSupportFragmentManager().findFragmentByTag("commonPhoneGetMessageFragment");
        assertNotNull("code sheet", sheet);
        EditText code = sheet.requireView().findViewById(R.id.andromeda_authorization_et_code);
        // The sheet fills in the four-digit code it receives, so reaching length 4 means the code
        // arrived and must match the server's.
        assertTrue("code sent", waitFor(() -> code.getText().length() == 4, 5000));
        String issued = server.state().accounts.get(app.phone).deleteCode;
        assertEquals(issued, code.getText().toString());

        // Any code that differs from the issued one: "2222" when "1111" was issued, otherwise
        // "1111".
        code.setText(issued.equals("1111") ? "2222" : "1111");
        sheet.requireView().findViewById(R.id.andromeda_authorization_btn_getCode).performClick();
        // A refused code is cleared from the field, and the account stays on the server.
        assertTrue("wrong code refused", waitFor(() -> code.getText().length() == 0, 5000));
        assertTrue(server.state().accounts.containsKey(app.phone));

        code.setText(issued);
        sheet.requireView().findViewById(R.id.andromeda_authorization_btn_getCode).performClick();
        assertTrue("deleted", waitFor(() -> !server.state().accounts.containsKey(app.phone), 5000));
        // A successful deletion also signs out, closing the main screen.
        assertTrue(waitFor(() -> app.activity.isFinishing(), 5000));
        assertSignedOut(app);
    }

    // ---- helpers ----

    /** A family member stored as the app stores an authorized one: the patient and its clinic card; the main user stays current. */
    static int addAuthorizedMember(SignedIn app, String surname, String name, String patronymic, String birthdate, String barcode) {
        // `AddToDB` returns the saved model carrying its new `PatientId`; with a barcode, a clinic
        // card row links that id to the signed-in clinic. `setCurrentUserAt` is then called so the
        // main patient is current whatever adding did, and `idle` lets observers react.
        UserDataManager users = UserDataManager.getInstance(app.activity);
        UserDataModel m = new UserDataModel(0, app.phone, name, surname, patronymic, birthdate, "W", true, false, 2);
        int id = users.AddToDB(m).PatientId;
        if (barcode != null) new DBHelper(app.activity).AddPatientInClinic(id, app.clinicId, barcode, false);
        users.setCurrentUserAt(app.patient.PatientId);
        idle();
        return id;
    }

    /** Fills the add-member form as a user does (gender "Ж", first role), ticks the consent and presses the button. */
    static void fillMember(SignedIn app, String surname, String name, String patronymic, String birthdate) {
        // Asserting the form first gives a clear failure when a previous step navigated elsewhere.
        Fragment form = current(app);
        assertTrue("add form: " + form, form instanceof AddProfileFragment);
        View v = form.requireView();
        ((EditText) v.findViewById(R.id.comm_newprofile_et_surname)).setText(surname);
        ((EditText) v.findViewById(R.id.comm_newprofile_et_name)).setText(name);
        ((EditText) v.findViewById(R.id.comm_newprofile_et_patronymic)).setText(patronymic);
        // The birth date goes through `type` because its masked field formats input only as keys
        // arrive.
        type(v.findViewById(R.id.comm_newprofile_et_birthdate), birthdate);
        ((ViewGroup) v.findViewById(R.id.comm_newprofile_gbv1)).getChildAt(1).performClick();
        ((CheckBox) v.findViewById(R.id.chb_confirm)).setChecked(true);
        // Lets the gender choice and consent settle before the button reads the form.
        idle();
        v.findViewById(R.id.comm_newprofile_btn).performClick();
        idle();
    }

    /** Types key by key (the masked fields format as they are typed). */
    static void type(EditText field, String keys) {
        // Inserts each character at the cursor, so the field's text watchers see one change per
        // key, as they would from a keyboard.
        for (char c : keys.toCharArray()) field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
    }

    /** Presses "record" on the first specialist of the list; returns the rows of the patient sheet that opens. */
    static RecyclerView patientSheet(SignedIn app) {
        // A one-element array, because the lambda cannot assign a local variable.
        RecyclerView[] workers = new RecyclerView[1];
        // `getView` is null until the specialists screen is created, so both the view and at least
        // one laid-out row are required, within a 10000 limit.
        assertTrue("specialists listed", waitFor(() -> {
            View v = current(app).getView();
            workers[0] = v == null ? null : v.findViewById(R.id.andromeda_workers_rv_workers);
            return workers[0] != null && workers[0].getChildCount() > 0;
        }, 10000));
        workers[0].getChildAt(0).findViewById(R.id.andromeda_workeritem_btn_reception).performClick();
        idle();
        // Searches only the activity's own fragment manager; an AssertionError is thrown when no
        // patient sheet is there.
        for (Fragment f : app.activity.getSupportFragmentManager().getFragments())
            if (f instanceof SelectUserFragment) return f.requireView().findViewById(R.id.rv_users);
        throw new AssertionError("no patient sheet");
    }

    /** The authorization sheet of the member just saved: the checker service gets the card's barcode and the sheet closes. */
    static void awaitAuthorized(SignedIn app, int member, String barcode) {
        BottomSheetDialogFragment sheet = authorizationSheet(app);
        runStartedServices(app);
        // Compares the barcode the manager reports for this clinic and member, allowing up to
        // 15000 for the services to finish.
        assertTrue("authorized", waitFor(() -> barcode.equals(
                UserDataManager.getInstance(app.activity).getBarcodeObserver(app.clinicId, member)), 15000));
        assertTrue("the sheet closes", waitFor(() -> !sheet.isAdded(), 5000));
    }

    /**
     * Returns the first ClinicBottomWaitingAuthenticationFragment; on failure the message lists
     * the fragments present and the latest toast, which shows what happened instead.
     */
    static BottomSheetDialogFragment authorizationSheet(SignedIn app) {
        for (Fragment f : app.activity.getSupportFragmentManager().getFragments())
            if (f instanceof ClinicBottomWaitingAuthenticationFragment) return (BottomSheetDialogFragment) f;
        throw new AssertionError("no authorization sheet: " + app.activity.getSupportFragmentManager().getFragments()
                + " toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * The highest `PatientId` among stored patients, or 0 when none are stored.
     */
    static int lastPatient(SignedIn app) {
        int id = 0;
        for (UserDataModel u : new DBHelper(app.activity).ReadPatients()) id = Math.max(id, u.PatientId);
        return id;
    }

    /**
     * Static so controllers persist between calls within a test; it is shared by every test in the
     * class, so `stopServices` must run after each test that starts services.
     */
    private static final List<ServiceController<? extends Service>> services = new ArrayList<>();

    /** What Android does with the services the app stopped and started: destroys a stopped one; creates each started (once) and delivers the start. */
    @SuppressWarnings("unchecked")
    static void runStartedServices(SignedIn app) {
        Application a = app.activity.getApplication();
        // Stops are replayed first: every controller whose service class matches a stopped intent
        // is destroyed; `destroy()` returns the controller, so the predicate is true and the entry
        // is removed.
        for (Intent i; (i = shadowOf(a).getNextStoppedService()) != null; ) {
            String stopped = i.getComponent().getClassName();
            services.removeIf(c -> c.get().getClass().getName().equals(stopped) && c.destroy() != null);
        }
        for (Intent i; (i = shadowOf(a).getNextStartedService()) != null; ) {
            // Each started intent must resolve through the package manager, so a service missing
            // from the manifest fails here instead of starting.
            assertNotNull("declared in the manifest: " + i, a.getPackageManager().resolveService(i, 0));
            ServiceController<? extends Service> running = null;
            // The last controller of the same class is reused, so a service is created once and
            // later starts only deliver new commands.
            for (ServiceController<? extends Service> c : services)
                if (c.get().getClass().getName().equals(i.getComponent().getClassName())) running = c;
            try {
                if (running == null) {
                    running = Robolectric.buildService((Class<? extends Service>) Class.forName(i.getComponent().getClassName()), i).create();
                    services.add(running);
                }
                // Delivers the intent with flags 0 and `services.size()` as the start id, which is
                // the list's size rather than a count for each service.
                running.withIntent(i).startCommand(0, services.size());
            } catch (ClassNotFoundException e) {
                // An intent naming a class that cannot be loaded fails the test.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Destroys every tracked controller, then clears the list so the next test starts with none.
     */
    static void stopServices() {
        for (ServiceController<? extends Service> c : services) c.destroy();
        services.clear();
    }

    /** The app's data is gone, the main screen closed and the splash started, which opens the start's phone step again. */
    static void assertSignedOut(SignedIn app) {
        assertTrue(app.activity.isFinishing());
        Intent next = nextActivity(app.activity);
        // The finishing main screen must have started the splash.
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new DBHelper(app.activity).ReadPatients().isEmpty());
        // The stored account name is cleared as well as the patients.
        assertEquals("", new AuthPreferences(app.activity).getAccountName());
        // The splash is built with the intent it was actually started with, and it must go on to
        // the start screen.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        next = nextActivity(splash);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        View screen = start.getWindow().getDecorView();
        // The start screen must reach the phone-number step, checked by its title text and the
        // phone field.
        assertTrue("phone step", waitFor(() -> texts(screen).contains("Вход по номеру телефона")
                && start.findViewById(R.id.et_phone) != null, 5000));
        assertNull("no profile form", start.findViewById(R.id.comm_newprofile_et_surname));
    }

    /** The next activity started (skipping system requests without a component, as the permission request). */
    static Intent nextActivity(Activity from) {
        Intent[] next = new Intent[1];
        // Drains the activities started so far, skipping intents without a component, and keeps
        // the first one that has a component; it waits up to 10000 for one to appear.
        assertTrue("an activity started", waitFor(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
                if (i.getComponent() != null) return (next[0] = i) != null;
            return false;
        }, 10000));
        return next[0];
    }

    static Fragment openProfile(SignedIn app) {
        NavigationView nav = app.activity.findViewById(R.id.nav_view);
        // Opens the profile from the drawer menu and fails unless a ProfileFragment becomes the
        // shown screen.
        nav.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        idle();
        Fragment f = current(app);
        assertTrue("profile opened: " + f, f instanceof ProfileFragment);
        return f;
    }

    /** The fragment shown in the main screen's content. */
    static Fragment current(SignedIn app) {
        // When the content fragment is a NavHostFragment (matched by simple name) the shown screen
        // is its primary navigation child; otherwise the content fragment is itself the screen.
        Fragment host = app.activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
        return host.getClass().getSimpleName().equals("NavHostFragment") ? shown : host;
    }

    /** Presses "Да" in the confirmation dialog on top. */
    static void confirm(SignedIn app) {
        // The dialog is found by its "ConfirmationDialog" tag; `idle` after the click lets the
        // confirmed action run.
        DialogFragment d = (DialogFragment) app.activity.getSupportFragmentManager().findFragmentByTag("ConfirmationDialog");
        assertNotNull("confirmation dialog", d);
        ((AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The id must name a TextView inside `root`.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
