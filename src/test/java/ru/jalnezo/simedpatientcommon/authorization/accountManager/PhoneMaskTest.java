/*
 * Launches the app from its launcher intent through SplashActivity into StartActivity, then finds
 * the phone confirmation step nested among child fragments. Each case types raw input into the
 * phone field and checks the masked text and what getPhone returns. A complete number yields ten
 * digits; an unfinished one is returned exactly as displayed.
 */
package ru.jalnezo.simedpatientcommon.authorization.accountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.jalnezo.gorizont.testing.SignedIn.nextStarted;
import static ru.jalnezo.gorizont.testing.SignedIn.waitFor;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.gorizont.testing.SignedIn;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.start.SplashActivity;
import ru.jalnezo.simedpatientcommon.start.StartActivity;

/** The phone step's mask (+7 (XXX) XXX-XX-XX) and the number it sends (ten digits). */
@RunWith(RobolectricTestRunner.class)
public class PhoneMaskTest {
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    @Test
    public void phoneMaskShowsRussianFormatAndSendsTenDigits() {
        Context app = ApplicationProvider.getApplicationContext();
        SignedIn.newProcess();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Waits up to 10000 ms for the splash screen to start its next activity. That intent then
        // builds StartActivity.
        Intent next = nextStarted(Robolectric.buildActivity(SplashActivity.class, launch).setup().get(), 10000);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        // A one-element array lets the lambda store the fragment it finds, since lambdas can only
        // capture effectively final locals.
        CommonPhoneConfirmationFragment[] step = new CommonPhoneConfirmationFragment[1];
        assertTrue(waitFor(() -> (step[0] = phoneStep(start)) != null, 5000));
        EditText phone = start.findViewById(R.id.et_phone);
        // An empty field already shows the mask's prefix.
        assertEquals("+7 (", phone.getText().toString());

        // Each row holds the typed input, the expected field text and the expected getPhone
        // result.
        String[][] cases = {
                {"9001234567", "+7 (900) 123-45-67", "9001234567"},
                {"+79001234567", "+7 (900) 123-45-67", "9001234567"},     // the +7 typed again is the mask's own
                {"(900) 123-45-67", "+7 (900) 123-45-67", "9001234567"},
                {"90a01b", "+7 (90", "+7 (90"},                           // stops at a letter; an unfinished number goes as typed
                {"9001", "+7 (900) 1", "+7 (900) 1"},                     // ten characters, not ten digits
        };
        for (String[] c : cases) {
            // setText replaces the whole field each time, so one case's leftovers do not carry
            // into the next.
            phone.setText(c[0]);
            assertEquals(c[0], c[1], phone.getText().toString());
            assertEquals(c[0], c[2], step[0].getPhone());
        }
    }

    /**
     * The phone step is a child of a top-level fragment, so each top-level fragment's child
     * manager is searched. It returns null until the step is added, which lets the waitFor above
     * retry.
     */
    private static CommonPhoneConfirmationFragment phoneStep(StartActivity start) {
        for (Fragment f : start.getSupportFragmentManager().getFragments())
            for (Fragment child : f.getChildFragmentManager().getFragments())
                if (child instanceof CommonPhoneConfirmationFragment && child.isAdded()) return (CommonPhoneConfirmationFragment) child;
        return null;
    }
}
