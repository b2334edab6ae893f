/*
 * Starts a signed-in app with notification-style extras and checks which screen the main activity
 * opens from them and how its back stack looks.
 */
package ru.jalnezo.simedpatientcommon.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.gorizont.testing.SignedIn;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.ReceptionRecordsFragment;

/** Launch extras (as a notification's tap adds them) pass splash → start → main and open the named screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchExtrasTest {
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    /**
     * Every bundle names clinic 1 along with the given target type and id.
     */
    private static Bundle extras(String type, String id) {
        Bundle b = new Bundle();
        b.putString("target_type", type);
        b.putString("target_id", id);
        b.putString("clinic_id", "1");
        return b;
    }

    /** The app's own screens over the drawer screen (what the extras opened). */
    private static List<String> opened(SignedIn app) {
        List<String> out = new ArrayList<>();
        // Keeps only the added fragments that the activity's own manager placed straight into the
        // nav host's container, outside navigation; the NavHostFragment itself is skipped.
        for (Fragment f : app.activity.getSupportFragmentManager().getFragments())
            if (f.getId() == R.id.nav_host_fragment && f.isAdded() && !(f instanceof androidx.navigation.fragment.NavHostFragment))
                out.add(f.getClass().getSimpleName());
        return out;
    }

    @Test
    public void visitExtrasOpenMyVisits() {
        SignedIn app = SignedIn.start(server, extras("101", "1001"));
        assertEquals("101", app.activity.getIntent().getStringExtra("target_type"));
        assertEquals("1001", app.activity.getIntent().getStringExtra("target_id"));
        // Type 101 adds the reception records screen exactly once, and the next line checks it
        // sits on one back-stack entry.
        assertEquals(List.of(ReceptionRecordsFragment.class.getSimpleName()), opened(app));
        assertEquals(1, app.activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void unknownTypeOpensTheMainScreenOnly() {
        SignedIn app = SignedIn.start(server, extras("999", "5"));
        assertEquals("999", app.activity.getIntent().getStringExtra("target_type"));
        // An unknown type adds nothing and leaves navigation on nav_home.
        assertTrue(opened(app).isEmpty());
        assertEquals(0, app.activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(R.id.nav_home, Navigation.findNavController(app.activity, R.id.nav_host_fragment).getCurrentDestination().getId());
    }
}
