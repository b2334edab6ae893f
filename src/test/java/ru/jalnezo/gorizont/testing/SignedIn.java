// Test fixture: the app signed in, on its main screen, reached from the launcher as the app gets there.
package ru.jalnezo.gorizont.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.jalnezo.simedpatientcommon.CustomPinActivity;
import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.authorization.accountManager.AccountAuthenticator;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.start.MainIntentAndListener;
import ru.jalnezo.simedpatientcommon.start.StartActivity;
import ru.jalnezo.simedpatientcommon.start.authorizationChain.WelcomeFragment;
import ru.jalnezo.stubs.clinicserver.ClinicState;
import senatorov.roman.simedpatient_security.managers.AppLockActivity;
import senatorov.roman.simedpatient_security.managers.LockManager;

/**
 * The app signed in and on its main screen {@link MainIntentAndListener}, the way a returning user
 * gets there. It stores what the first sign-in stores (the account: confirmed phone and the
 * server's password, as the server made it at code confirmation; the first profile; the PIN; the
 * time the welcome screen was seen) and what the clinic authorization of that profile stores (the
 * clinic link with the card's barcode), then launches the launcher activity and follows the app's
 * own chain: splash (clinic, branches, settings, directories) → StartActivity (token, welcome) →
 * main screen → PIN unlock. Needs a running {@link ClinicServerRule}.
 * <pre>
 *   &#64;Rule public ClinicServerRule server = new ClinicServerRule();
 *   SignedIn app = SignedIn.start(server);          // app.activity is resumed, the drawer is there
 * </pre>
 * The patient is the seed card 2000000000017 (Петров Иван Сергеевич, phone 9001234567), who has
 * visits and messages on the server.
 */
public final class SignedIn {
    public static final String PHONE = "9001234567";
    public static final String BARCODE = "2000000000017";
    public static final String PIN = "1234";

    public final ActivityController<MainIntentAndListener> controller;
    public final MainIntentAndListener activity;
    /** The signed-in patient as stored in the app's database (PatientId set). */
    public final UserDataModel patient;
    public final int clinicId;
    public final String phone = PHONE, barcode = BARCODE;

    private SignedIn(ActivityController<MainIntentAndListener> controller, UserDataModel patient, int clinicId) {
        this.controller = controller;
        this.activity = controller.get();
        this.patient = patient;
        this.clinicId = clinicId;
    }

    public static SignedIn start(ClinicServerRule server) {
        return start(server, null);
    }

    /**
     * @param launchExtras extras of the launcher intent (as a notification's tap would add), or null
     */
    public static SignedIn start(ClinicServerRule server, Bundle launchExtras) {
        newProcess();
        Context app = ApplicationProvider.getApplicationContext();
        ClinicState state = server.state();
        ClinicState.Card card = state.card(BARCODE);

        // the first sign-in: account (phone + password from send_code_to_confirmation), first profile, PIN
        new AccountAuthenticator(app).addAccount(PHONE, state.account(PHONE).password);
        UserDataModel patient = new UserDataModel();
        patient.Surname = card.surname;
        patient.Name = card.name;
        patient.Patronymic = card.patronymic;
        patient.Birthdate = card.birthdate;
        patient.Gender = card.gender;
        patient.Phone = PHONE;
        patient.Role = 0;
        patient = UserDataManager.getInstance(app).AddToDB(patient);
        AppLockActivity.register(app);
        LockManager.<CustomPinActivity>getInstance().enableAppLock(app, CustomPinActivity.class);
        LockManager.getInstance().getAppLock().setPasscode(PIN);
        WelcomeFragment.setViewingTime(app);

        // the launcher: splash → StartActivity
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launchExtras != null) launch.putExtras(launchExtras);
        Activity splash = Robolectric.buildActivity(splashClass(launch), launch).setup().get();
        Intent next = nextStarted(splash, 10000);

        // the clinic authorization of the profile (AuthorizationCheckerService): the clinic link with the barcode
        int clinicId = DataPathDefault.clinicIdLoadFromXml(app);
        DBHelper db = new DBHelper(app);
        db.AddPatientInClinic(patient.PatientId, clinicId, BARCODE, true);
        db.close();

        Activity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        next = nextStarted(start, 10000);
        if (next == null || !MainIntentAndListener.class.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("StartActivity did not open the main screen: " + next);
        ActivityController<MainIntentAndListener> main = Robolectric.buildActivity(MainIntentAndListener.class, next).setup();

        // cold start with a PIN: the main screen asks for it
        Intent lock = nextStarted(main.get(), 2000);
        if (lock == null || !CustomPinActivity.class.getName().equals(lock.getComponent().getClassName()))
            throw new AssertionError("the main screen did not ask for the PIN: " + lock);
        CustomPinActivity pin = Robolectric.buildActivity(CustomPinActivity.class, lock).setup().get();
        find(pin.getWindow().getDecorView(), EditText.class).setText(PIN);
        idle();
        if (!pin.isFinishing()) throw new AssertionError("the PIN screen did not accept the PIN");
        main.pause().resume();
        idle();
        return new SignedIn(main, UserDataManager.getInstance(app).getCurrentUser(), clinicId);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> splashClass(Intent launch) {
        try {
            return (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    // ---- helpers for tests ----

    /** Runs the main looper's due tasks. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper every 20 ms until the condition holds (true) or the time is up (false). */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > deadline) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * The next activity the given one started (the system's permission dialog is passed over),
     * waiting for the app's background work up to millis; or null.
     */
    public static Intent nextStarted(Activity activity, long millis) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            while ((next[0] = shadowOf(activity).getNextStartedActivity()) != null
                    && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction())) ;
            return next[0] != null;
        }, millis);
        return next[0];
    }

    /** The first visible view of the type in the tree (depth first), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * A new app process: the app's singletons and static caches start empty, as they do when Android
     * starts the app (Robolectric keeps static fields between tests of one run).
     */
    public static void newProcess() {
        for (String name : new String[]{"core.businessLogic.UserDataManager", "core.businessLogic.ApplicationDataManager",
                "core.businessLogic.ClinicDataManager", "core.businessLogic.ReceptionRecordDataManager",
                "core.businessLogic.WorkersHTTPManager", "authorization.accountManager.AccountUtils"})
            setStatic("ru.jalnezo.simedpatientcommon." + name, "instance", null);
        try {
            Field f = Class.forName("ru.jalnezo.simedpatientcommon.core.businessLogic.SettingsManager")
                    .getDeclaredField("listenerSettingManagers");
            f.setAccessible(true);
            ((List<?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void setStatic(String type, String field, Object value) {
        try {
            Field f = Class.forName(type).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
