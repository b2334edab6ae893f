/*
 * Drives the app from its launcher intent through splash, the phone step, the SMS code sheet, the
 * first-profile form, PIN creation and the welcome screen, against the clinic server that the rule
 * provides. Each activity is built by hand with Robolectric from the intent the previous screen
 * started. Controllers are paused and resumed to act out one screen covering another.
 * launchToPhoneStep must run first in each test, because it sets startController and start, which
 * every later helper reads. Fragments are looked up across nested child managers by find, and
 * helpers such as requestCode and confirmPhone wait for each step to appear before returning.
 */
package ru.jalnezo.simedpatientcommon.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.jalnezo.gorizont.testing.SignedIn.idle;
import static ru.jalnezo.gorizont.testing.SignedIn.nextStarted;
import static ru.jalnezo.gorizont.testing.SignedIn.waitFor;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.gorizont.testing.SignedIn;
import ru.jalnezo.simedpatientcommon.CustomPinActivity;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.authorization.accountManager.AuthPreferences;
import ru.jalnezo.simedpatientcommon.authorization.accountManager.CommonPhoneConfirmationFragment;
import ru.jalnezo.simedpatientcommon.authorization.accountManager.CommonPhoneGetMessageFragment;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.start.authorizationChain.AuthorizationFragment;
import ru.jalnezo.simedpatientcommon.start.authorizationChain.WelcomeFragment;
import senatorov.roman.simedpatient_security.managers.LockManager;

/** The first sign-in from the launcher, as a new user goes through it. */
@RunWith(RobolectricTestRunner.class)
public class FirstSignInTest {
    /**
     * Ten digits without the country prefix; the form shows it as +7 (905) 111-22-33, and the
     * server keys issued codes and accounts by this exact string.
     */
    private static final String PHONE = "9051112233";

    /**
     * A fresh server per test; its state() is read to learn the issued code and the saved account,
     * and is written to change clinic options before launch.
     */
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    private final Context app = ApplicationProvider.getApplicationContext();
    /**
     * Kept so the helpers can pause the start screen when the PIN screen covers it and resume it
     * when that screen closes.
     */
    private ActivityController<StartActivity> startController;
    private StartActivity start;

    /** Phone → code by SMS → code sheet → the chain moves on; an empty phone and a wrong code are refused. */
    @Test
    public void phoneIsConfirmedByTheCodeFromTheServer() {
        launchToPhoneStep();
        assertEquals("Получить код в СМС", ((TextView) start.findViewById(R.id.btn_getCode)).getText().toString());

        // The phone field is still empty, so this click must not open the code sheet, and find
        // returns null after idle.
        start.findViewById(R.id.btn_getCode).performClick();
        idle();
        assertNull(find(start, CommonPhoneGetMessageFragment.class));

        CommonPhoneGetMessageFragment sheet = requestCode(PHONE);
        EditText code = sheet.getView().findViewById(R.id.andromeda_authorization_et_code);
        // The code the server issued for PHONE; the sheet is expected to fill it in by itself,
        // which the next assert checks.
        String issued = server.state().codes.get(PHONE).code;
        assertEquals(issued, code.getText().toString());

        // Picks a code that surely differs from the issued one: an issued 1111 gives 2222, and
        // anything else gives 1111.
        code.setText(issued.equals("1111") ? "2222" : "1111");
        sheet.getView().findViewById(R.id.andromeda_authorization_btn_getCode).performClick();
        // The wrong code still reaches the server as send_code_to_confirmation; the refusal is
        // checked only after that call arrives.
        assertTrue(waitFor(() -> server.calls().contains("send_code_to_confirmation"), 5000));
        // The condition is never true, so this only lets up to 300 ms pass for the reply to be
        // handled before checking that no form opened and no account was made.
        waitFor(() -> false, 300);
        assertNull(find(start, AuthorizationFragment.class));
        assertFalse(server.state().accounts.containsKey(PHONE));

        code.setText(issued);
        sheet.getView().findViewById(R.id.andromeda_authorization_btn_getCode).performClick();
        // The right code opens the form and closes the sheet. It also stores in AuthPreferences
        // the account name and the password the server created for PHONE.
        assertTrue(waitFor(() -> find(start, AuthorizationFragment.class) != null, 5000));
        assertFalse(sheet.isAdded());
        assertEquals(PHONE, new AuthPreferences(app).getAccountName());
        assertEquals(server.state().accounts.get(PHONE).password, new AuthPreferences(app).getPassword());
    }

    /** The clinic's setting PhoneValidationMode = 2 gives the code by a call: the step and the sheet say so. */
    @Test
    public void codeByCallWhenTheClinicSaysSo() {
        // Set before launch so the splash loads it with the clinic settings; the step's button
        // label changes once it is read, hence the wait below.
        server.state().options.put("PhoneValidationMode", "2");
        launchToPhoneStep();
        assertTrue(waitFor(() -> "Запросить проверочный код".equals(((TextView) start.findViewById(R.id.btn_getCode)).getText().toString()), 3000));
        CommonPhoneGetMessageFragment sheet = requestCode(PHONE);
        assertTrue(((TextView) sheet.getView().findViewById(R.id.textTitle)).getText().toString().startsWith("Ожидайте входящего телефонного звонка"));
    }

    /** The first-profile form (phone locked), consent, validation as the code does it, the patient saved. */
    @Test
    public void firstProfileIsSaved() {
        launchToPhoneStep();
        confirmPhone();
        View form = find(start, AuthorizationFragment.class).getView();
        EditText phone = form.findViewById(R.id.comm_newprofile_et_phone);
        assertEquals("+7 (905) 111-22-33", phone.getText().toString());
        // The phone confirmed in the previous step is shown formatted and cannot be edited.
        assertFalse(phone.isEnabled());

        form.findViewById(R.id.andromeda_tv_user_consent).performClick();     // no names yet: the clinic sends no consent
        assertTrue(waitFor(() -> "Документ заказа не получен. Проверьте подключение к интернету".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(start.getSupportFragmentManager().findFragmentByTag("ConsentDialogFragment"));
        // The surname is left empty because the consent only needs the names; the empty surname is
        // then used below to trigger the first validation error.
        fill(form, "", "Пётр", "Андреевич", "15041990");   // the consent names the patient
        form.findViewById(R.id.andromeda_tv_user_consent).performClick();
        assertTrue(waitFor(() -> start.getSupportFragmentManager().findFragmentByTag("ConsentDialogFragment") != null, 5000));
        DialogFragment consent = (DialogFragment) start.getSupportFragmentManager().findFragmentByTag("ConsentDialogFragment");
        // Accepting the dialog ticks the consent box and shows the save button.
        consent.getDialog().findViewById(R.id.btn_ok).performClick();
        idle();
        assertTrue(((CheckBox) form.findViewById(R.id.chb_confirm)).isChecked());
        assertEquals(View.VISIBLE, form.findViewById(R.id.comm_newprofile_btn).getVisibility());

        // An empty surname is the first thing refused.
        form.findViewById(R.id.comm_newprofile_btn).performClick();
        idle();
        assertEquals("Некорректно указана фамилия", ShadowToast.getTextOfLatestToast());

        // The digits 15131990 give month 13, which is out of range, so the month error shows and,
        // as the next assert checks, no patient is written.
        fill(form, "Сидоров", "Пётр", "Андреевич", "15131990");
        form.findViewById(R.id.comm_newprofile_btn).performClick();
        idle();
        assertEquals("Некорректно введен месяц рождения", ShadowToast.getTextOfLatestToast());
        assertTrue(new DBHelper(app).ReadPatients().isEmpty());

        fill(form, "Сидоров", "Пётр", "Андреевич", "15041990");
        form.findViewById(R.id.comm_newprofile_btn).performClick();
        idle();
        List<UserDataModel> patients = new DBHelper(app).ReadPatients();
        assertEquals(1, patients.size());
        UserDataModel p = patients.get(0);
        // One string compares the whole saved record: the typed 15041990 is stored as 1990-04-15,
        // the phone as the bare ten digits, and the gender as M.
        assertEquals("Сидоров Пётр Андреевич 1990-04-15 " + PHONE + " M", p.FIO() + " " + p.Birthdate + " " + p.Phone + " " + p.Gender);
    }

    /** After the first profile the PIN is set (a mismatched repeat is refused); when the app returns, the PIN is asked, a wrong one refused, and a lock screen ended without it asks again. */
    @Test
    public void pinIsSetAfterTheProfileAndAskedWhenTheAppReturns() {
        launchToPhoneStep();
        confirmPhone();
        CustomPinActivity pin = saveProfileAndOpenPin();
        // The PIN screen has one EditText; each setText is one full entry, the first choosing the
        // PIN and the second repeating it.
        EditText field = SignedIn.find(pin.getWindow().getDecorView(), EditText.class);
        field.setText("1234");
        field.setText("4321");
        idle();
        assertEquals("ПИН-коды не совпадают, попробуйте ещё раз", ShadowToast.getTextOfLatestToast());
        // A mismatched pair leaves no passcode set; the matching pair 1234/1234 below finishes the
        // screen and stores the passcode.
        assertFalse(LockManager.getInstance().getAppLock().isPasscodeSet());
        field.setText("1234");
        field.setText("1234");
        idle();
        assertTrue(pin.isFinishing());
        assertTrue(LockManager.getInstance().getAppLock().isPasscodeSet());

        ActivityController<MainIntentAndListener> main = toMainScreen();
        assertNull(nextStarted(main.get(), 100));               // the PIN was just set: not asked again
        main.pause().stop();
        // Leaving the app and moving the clock 11 s ahead is enough for the return to start the
        // PIN screen again, as the next lines check.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        main.restart().start().resume();
        Intent lock = nextStarted(main.get(), 1000);
        assertEquals(CustomPinActivity.class.getName(), lock.getComponent().getClassName());
        main.pause();                                           // the PIN screen covers the main screen
        // Built from the intent the main screen started, as the system would launch it.
        ActivityController<CustomPinActivity> unlocking = Robolectric.buildActivity(CustomPinActivity.class, lock).setup();
        field = SignedIn.find(unlocking.get().getWindow().getDecorView(), EditText.class);
        // A wrong PIN shows an error toast and keeps the screen open.
        field.setText("9999");
        idle();
        assertEquals("Неверный ПИН-код", ShadowToast.getTextOfLatestToast());
        assertFalse(unlocking.get().isFinishing());
        unlocking.pause().stop().destroy();                     // ended without the PIN, as a task clear ends it
        // Resuming the main screen after the lock screen ended without a PIN starts a new PIN
        // screen.
        main.resume();
        lock = nextStarted(main.get(), 1000);
        assertEquals(CustomPinActivity.class.getName(), lock.getComponent().getClassName());
        CustomPinActivity unlock = Robolectric.buildActivity(CustomPinActivity.class, lock).setup().get();
        field = SignedIn.find(unlock.getWindow().getDecorView(), EditText.class);
        // The PIN set earlier in this test unlocks and finishes the screen.
        field.setText("1234");
        idle();
        assertTrue(unlock.isFinishing());
    }

    /** Once the PIN screen closes, the welcome screen greets the new patient and opens the main screen. */
    @Test
    public void welcomeOpensTheMainScreen() {
        launchToPhoneStep();
        confirmPhone();
        CustomPinActivity pin = saveProfileAndOpenPin();
        // The welcome fragment is already in the start screen behind the PIN screen, and it greets
        // the patient by first name.
        WelcomeFragment welcome = find(start, WelcomeFragment.class);
        assertEquals("Добро пожаловать, Пётр", ((TextView) welcome.getView().findViewById(R.id.message)).getText().toString());
        assertNull(nextStarted(start, 1500));                    // not while the PIN screen is open
        EditText field = SignedIn.find(pin.getWindow().getDecorView(), EditText.class);
        field.setText("1234");
        field.setText("1234");
        idle();
        // Only after toMainScreen resumes the start screen does it start the main screen and
        // finish itself.
        ActivityController<MainIntentAndListener> main = toMainScreen();
        assertTrue(start.isFinishing());
        // Finding the drawer layout shows that the main screen's own layout was inflated.
        assertNotNull(main.get().findViewById(R.id.drawer_layout));
    }

    // ---- steps a user takes ----

    private void launchToPhoneStep() {
        SignedIn.newProcess();
        // The same launcher intent the system uses; it resolves to SplashActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Allows up to 10 s for the splash to load the clinic and start the next activity, which
        // is then built by hand as StartActivity.
        Intent next = nextStarted(splash, 10000);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        startController = Robolectric.buildActivity(StartActivity.class, next).setup();
        start = startController.get();
        // The phone step is added asynchronously, so the helper waits until it is present.
        assertTrue(waitFor(() -> find(start, CommonPhoneConfirmationFragment.class) != null, 5000));
    }

    /**
     * Types the phone and asks for a code. Returns the sheet once its confirm button is visible,
     * so callers can click it at once; fails the test if the sheet does not appear within 5 s.
     */
    private CommonPhoneGetMessageFragment requestCode(String phone) {
        ((EditText) start.findViewById(R.id.et_phone)).setText(phone);
        start.findViewById(R.id.btn_getCode).performClick();
        assertTrue(waitFor(() -> find(start, CommonPhoneGetMessageFragment.class) != null, 5000));
        CommonPhoneGetMessageFragment sheet = find(start, CommonPhoneGetMessageFragment.class);
        assertTrue(waitFor(() -> sheet.getView().findViewById(R.id.andromeda_authorization_btn_getCode).getVisibility() == View.VISIBLE, 3000));
        return sheet;
    }

    /**
     * Confirms PHONE with the code the sheet fills in by itself, then waits for the first-profile
     * form.
     */
    private void confirmPhone() {
        CommonPhoneGetMessageFragment sheet = requestCode(PHONE);
        sheet.getView().findViewById(R.id.andromeda_authorization_btn_getCode).performClick();
        assertTrue(waitFor(() -> find(start, AuthorizationFragment.class) != null, 5000));
    }

    /** Fills the form, the birth date typed digit by digit (the field's mask adds the dashes). */
    private static void fill(View form, String surname, String name, String patronymic, String birthDigits) {
        ((EditText) form.findViewById(R.id.comm_newprofile_et_surname)).setText(surname);
        ((EditText) form.findViewById(R.id.comm_newprofile_et_name)).setText(name);
        ((EditText) form.findViewById(R.id.comm_newprofile_et_patronymic)).setText(patronymic);
        EditText birth = form.findViewById(R.id.comm_newprofile_et_birthdate);
        // Cleared first so that a second fill on the same form does not append to the earlier
        // digits.
        birth.setText("");
        // Each digit is inserted at the cursor rather than set all at once, so the mask reacts to
        // every keystroke as it would to typing.
        for (char c : birthDigits.toCharArray()) birth.getText().insert(birth.getSelectionEnd(), String.valueOf(c));
    }

    /**
     * Fills a valid profile, ticks consent directly instead of opening the dialog, saves, and
     * builds the PIN screen from the intent the start screen started. It leaves the start screen
     * paused; toMainScreen resumes it.
     */
    private CustomPinActivity saveProfileAndOpenPin() {
        View form = find(start, AuthorizationFragment.class).getView();
        fill(form, "Сидоров", "Пётр", "Андреевич", "15041990");
        ((CheckBox) form.findViewById(R.id.chb_confirm)).setChecked(true);
        form.findViewById(R.id.comm_newprofile_btn).performClick();
        Intent intent = nextStarted(start, 3000);
        assertEquals(CustomPinActivity.class.getName(), intent.getComponent().getClassName());
        startController.pause();                                   // the PIN screen covers the start screen
        CustomPinActivity pin = Robolectric.buildActivity(CustomPinActivity.class, intent).setup().get();
        // The first TextView of the PIN screen shows the prompt to choose a new PIN.
        assertEquals("Придумайте ПИН-код", ((TextView) SignedIn.find(pin.getWindow().getDecorView(), TextView.class)).getText().toString());
        return pin;
    }

    /** The PIN screen closed: the start screen comes back and the welcome opens the main screen. */
    private ActivityController<MainIntentAndListener> toMainScreen() {
        // Resuming is what lets the welcome move on; the next activity must be the main screen,
        // built here from its intent.
        startController.resume();
        Intent next = nextStarted(start, 3000);
        assertEquals(MainIntentAndListener.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainIntentAndListener.class, next).setup();
    }

    /** The fragment of the type anywhere in the activity (children included), or null. */
    static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        // Starts at the activity's top-level fragments and searches depth-first.
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            // An added match is returned before its children are searched. A fragment that is not
            // added is skipped, but its children are still searched, so the first hit in list
            // order wins.
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
            T inner = find(f.getChildFragmentManager().getFragments(), type);
            if (inner != null) return inner;
        }
        // Null when no added fragment of the type exists at any depth.
        return null;
    }
}
