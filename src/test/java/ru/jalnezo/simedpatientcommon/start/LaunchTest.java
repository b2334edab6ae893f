/*
 * Checks what the splash does before handing over to StartActivity: it stores the clinic, branches
 * and settings, closes pending authorizations the server no longer has, and carries the launch
 * extras. Also checks the directory preload after launch and a remote log line. launch builds the
 * splash from the launcher intent with optional extras and returns the intent it starts; the tests
 * inspect that intent without building StartActivity, except where SignedIn.start is used.
 */
package ru.jalnezo.simedpatientcommon.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ru.jalnezo.gorizont.testing.SignedIn.nextStarted;
import static ru.jalnezo.gorizont.testing.SignedIn.waitFor;

import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.gorizont.testing.SignedIn;
import ru.jalnezo.simedpatientcommon.core.businessLogic.SettingsManager;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.AuthenticationDataModel;
import ru.jalnezo.simedpatientcommon.log.AddToLogAsync;
import ru.jalnezo.stubs.clinicserver.ClinicState;

/** The launch, the directories preloaded at launch, the remote log. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    private final Context app = ApplicationProvider.getApplicationContext();

    /**
     * The extras come as key, value pairs; an odd count throws on the missing value.
     */
    private Intent launch(String... extras) {
        SignedIn.newProcess();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        return nextStarted(splash, 10000);
    }

    /**
     * The splash stores the clinic, its branches and its settings, ends the pending clinic
     * authorizations the server no longer knows, then opens StartActivity with the launch extras.
     */
    @Test
    public void splashLoadsTheClinicThenOpensStartWithTheExtras() {
        // Only known-guid exists on the server, so after launch lost-guid, stored locally alone,
        // is the one marked finished.
        server.state().auths.put("known-guid", new ClinicState.AuthRequest());
        DBHelper pending = new DBHelper(app);
        pending.AddAuthenticationInformation("registration_api", 1, 1, SignedIn.PHONE, false, false, "known-guid", "");
        pending.AddAuthenticationInformation("registration_api", 2, 1, SignedIn.PHONE, false, false, "lost-guid", "");
        Intent next = launch("target_type", "101", "target_id", "1001", "clinic_id", "1");
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("target_type"));
        assertEquals("1001", next.getStringExtra("target_id"));
        DBHelper db = new DBHelper(app);
        assertEquals("Горизонт", db.ReadClinic(1).Name);
        assertEquals(server.state().branches.size(), db.ReadClinicBranches(1).size());
        // Polled, because the setting may be stored after the splash has started the next
        // activity; -1 is the default passed for a missing option.
        assertTrue(waitFor(() -> SettingsManager.getIntOption(app, 1, "PhoneValidationMode", -1) == 1, 5000));
        // Polled for the same reason; the expected string lists each authorization as
        // guid:isFinished followed by a space.
        assertTrue(waitFor(() -> pendingStates(db).equals("known-guid:false lost-guid:true "), 5000));
    }

    /**
     * Concatenates every stored authorization in the order the database returns them, e.g.
     * known-guid:false lost-guid:true with a trailing space.
     */
    private static String pendingStates(DBHelper db) {
        String states = "";
        for (AuthenticationDataModel a : db.ReadAllAuthenticationData()) states += a.actionGUID + ":" + a.isFinished + " ";
        return states;
    }

    /** With the server down the splash still moves on (the loaders' error path). */
    @Test
    public void splashMovesOnWithTheServerDown() {
        // With the server stopped, the loaders get no data.
        server.server().stop();
        Intent next = launch();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // Nothing is stored, yet the next activity is still StartActivity.
        assertTrue(new DBHelper(app).ReadClinics().isEmpty());
    }

    /** After the launch the workers, services and doctors are in the database. */
    @Test
    public void launchPreloadsTheDirectories() {
        launch();
        DBHelper db = new DBHelper(app);
        int workers = 0;                                            // StartAction loads the app's branch (1)
        for (JsonElement w : server.state().workers)
            if (server.state().workerBranches(w.getAsJsonObject()).contains(1)) workers++;
        // Copied to an effectively final local because workers changes in the loop and so cannot
        // be captured by the lambda.
        int expectedWorkers = workers;
        // Polled until all three tables match the server's counts, since the preload finishes
        // after the launch returns.
        assertTrue(waitFor(() -> db.getWorker().size() == expectedWorkers
                && db.getServices().size() == server.state().services.size()
                && db.getDoctors().size() == server.state().doctors.size(), 10000));
        int workerId = db.getWorker().get(0).workerId;              // his specialities join the stored doctors
        assertEquals(ClinicState.ints(server.state().worker(workerId), "doctorIds").size(), db.getWorkerDoctor(workerId).size());
    }

    /** A remote log line reaches the server with the signed-in patient's phone and card. */
    @Test
    public void remoteLogLineReachesTheServer() {
        SignedIn signedIn = SignedIn.start(server);
        AddToLogAsync.addToLog(signedIn.activity, AddToLogAsync.WARNING, "LaunchTest", "проверка журнала");
        // The expected line joins level, tag, message, phone and card with " | "; WARNING is
        // written as warning.
        String expected = "warning | LaunchTest | проверка журнала | " + SignedIn.PHONE + " | " + SignedIn.BARCODE;
        assertTrue(waitFor(() -> {
            // Read under the state's lock, as the log list may be filled while the test polls it.
            synchronized (server.state()) {
                return server.state().log.contains(expected);
            }
        }, 5000));
    }
}
