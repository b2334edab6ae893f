/*
 * Checks two start rules without the full UI. The first is which fragment
 * AndromedaPrivateAccessFragmentManager picks from the account, phone confirmation and profile
 * state. The second is how the splash maps both launch-extras layouts to the extras it hands
 * StartActivity. The chain test builds the chain directly, with a WelcomeFragment as its final
 * target and a ConfirmationViewModel, then changes that state step by step. The extras test
 * launches the splash once per bundle and reads the intent it starts.
 */
package ru.jalnezo.simedpatientcommon.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static ru.jalnezo.gorizont.testing.SignedIn.nextStarted;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.gorizont.testing.SignedIn;
import ru.jalnezo.simedpatientcommon.authorization.accountManager.AuthPreferences;
import ru.jalnezo.simedpatientcommon.authorization.accountManager.CommonPhoneConfirmationFragment;
import ru.jalnezo.simedpatientcommon.confirmationPhone.ConfirmationViewModel;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.start.authorizationChain.AndromedaPrivateAccessFragmentManager;
import ru.jalnezo.simedpatientcommon.start.authorizationChain.AuthorizationFragment;
import ru.jalnezo.simedpatientcommon.start.authorizationChain.WelcomeFragment;

/** Rules of the start: the chain's next step, the launch extras' two layouts. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    private final Context app = ApplicationProvider.getApplicationContext();

    /** No account: the phone step; confirmed just now without a profile: the form (blank for a new account, its account saved); a profile: the target. */
    @Test
    public void startChainPicksTheNextStep() {
        SignedIn.newProcess();
        Fragment welcome = new WelcomeFragment();
        ConfirmationViewModel vm = new ConfirmationViewModel();
        // welcome is the target returned once a profile exists; vm carries the phone confirmation
        // state the chain reads.
        AndromedaPrivateAccessFragmentManager chain = new AndromedaPrivateAccessFragmentManager(app, welcome, vm);
        // A fresh process with no account gets the phone step.
        assertTrue(chain.GetNecessaryFragment() instanceof CommonPhoneConfirmationFragment);

        vm.setPhoneValue("9051112233");
        vm.setIsPhoneConfirmed(true);
        // With the phone confirmed and no profile, the chain saves the phone as the account, marks
        // the token obtained and returns the form with ARG_IS_CLEAR set.
        Fragment form = chain.GetNecessaryFragment();
        assertTrue(form instanceof AuthorizationFragment);
        assertTrue(form.getArguments().getBoolean(AuthorizationFragment.ARG_IS_CLEAR));
        assertEquals("9051112233", new AuthPreferences(app).getAccountName());
        assertTrue(vm.getIsTokenObtained().getValue());

        // A new ConfirmationViewModel, as on a relaunch, so only the stored account decides the
        // step.
        AndromedaPrivateAccessFragmentManager relaunch = new AndromedaPrivateAccessFragmentManager(app, welcome, new ConfirmationViewModel());
        assertTrue(relaunch.GetNecessaryFragment() instanceof AuthorizationFragment);   // account kept, still no profile
        UserDataModel p = new UserDataModel("Пётр", "Сидоров");
        p.Patronymic = "Андреевич";
        p.Birthdate = "1990-04-15";
        p.Gender = "M";
        p.Phone = "9051112233";
        p.Role = 0;
        // A non-null result means the patient was written to the database.
        assertTrue(UserDataManager.getInstance(app).AddToDB(p) != null);
        // With a stored profile, the chain returns the very welcome instance it was given.
        assertSame(welcome, relaunch.GetNecessaryFragment());
    }

    /** The extras the splash hands to StartActivity, for the launch extras it got. */
    private Intent splashPasses(Bundle extras) {
        SignedIn.newProcess();
        // The launcher intent with the given extras added.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtras(extras);
        return nextStarted(Robolectric.buildActivity(SplashActivity.class, launch).setup().get(), 10000);
    }

    private static Bundle bundle(String... kv) {
        Bundle b = new Bundle();
        // The arguments are key, value pairs; an odd count throws on the missing value.
        for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        return b;
    }

    /** target_type/target_id (105: the notification id is the target) or objectType/objectId/clientCard (clinic from the settings; 104 and 105: the notification id). */
    @Test
    public void splashReadsBothExtrasLayouts() {
        // Target layout with a clientCard: type, id and clinic pass through, while clientCard is
        // dropped (null).
        Intent a = splashPasses(bundle("target_type", "102", "target_id", "7", "clinic_id", "1", "clientCard", "X"));
        assertEquals("102 7 1 null", a.getStringExtra("target_type") + " " + a.getStringExtra("target_id") + " "
                + a.getStringExtra("clinic_id") + " " + a.getStringExtra("clientCard"));
        // Type 105 takes notificationId 33 as its target id instead of target_id 1001.
        Intent b = splashPasses(bundle("target_type", "105", "target_id", "1001", "notificationId", "33"));
        assertEquals("105 33", b.getStringExtra("target_type") + " " + b.getStringExtra("target_id"));

        // In the objectType layout, objectType and objectId become target_type and target_id,
        // clinic_id 1 is filled in, and clientCard passes through.
        Intent c = splashPasses(bundle("objectType", "101", "objectId", "1001", "clientCard", "2000000000017"));
        assertEquals("101 1001 1 2000000000017", c.getStringExtra("target_type") + " " + c.getStringExtra("target_id") + " "
                + c.getStringExtra("clinic_id") + " " + c.getStringExtra("clientCard"));
        // Type 104 takes notificationId 34 as its target id and drops clientCard.
        Intent d = splashPasses(bundle("objectType", "104", "objectId", "1001", "notificationId", "34", "clientCard", "2000000000017"));
        assertEquals("104 34", d.getStringExtra("target_type") + " " + d.getStringExtra("target_id"));
        assertFalse(d.hasExtra("clientCard"));
        // Type 105 in this layout too: notificationId 35 replaces objectId.
        Intent e = splashPasses(bundle("objectType", "105", "objectId", "1001", "notificationId", "35"));
        assertEquals("105 35", e.getStringExtra("target_type") + " " + e.getStringExtra("target_id"));
    }
}
