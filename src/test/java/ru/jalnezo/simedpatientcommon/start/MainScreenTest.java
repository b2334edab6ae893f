package ru.jalnezo.simedpatientcommon.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.Navigation;

import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.gorizont.testing.SignedIn;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;

/** J6: the main screen and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    @Test
    public void signedInAppOpensMainScreenWithDrawer() {
        SignedIn app = SignedIn.start(server);
        DrawerLayout drawer = app.activity.findViewById(R.id.drawer_layout);
        NavigationView nav = app.activity.findViewById(R.id.nav_view);
        assertNotNull(drawer);
        assertTrue(nav.getMenu().findItem(R.id.nav_records) != null);
        assertEquals(R.id.nav_home, Navigation.findNavController(app.activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        assertEquals(SignedIn.BARCODE, UserDataManager.getInstance(app.activity).getBarcodeObserver(app.clinicId, app.patient.PatientId));
        assertEquals("Петров", app.patient.Surname);
    }
}
