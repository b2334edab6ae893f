/*
 * Asks ApplicationDataManager to start the common activity from the signed-in app, then builds
 * CommonMainActivity from the intent Robolectric recorded. It walks the clinic list to the second
 * row, that branch's menu, the doctors tab and the about page, checking each against the stub
 * server's state and call log.
 */
package ru.jalnezo.simedpatientcommon.clinics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.gorizont.testing.Screens;
import ru.jalnezo.gorizont.testing.SignedIn;
import ru.jalnezo.simedpatientcommon.CommonMainActivity;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.ClinicMenuFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.about.AboutClinicFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors.WorkersFragment;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;

/** The tabbed CommonMainActivity, its clinic list → a clinic's menu → about the clinic. */
@RunWith(RobolectricTestRunner.class)
public class ClinicMenuTest {
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    @Test
    public void clinicListOpensBranchMenuAndAboutShowsClinicPage() {
        SignedIn app = SignedIn.start(server);
        ApplicationDataManager.getInstance(app.activity).startCommonActivity(app.activity);
        // Starting the activity is only recorded under Robolectric, so the test builds it itself
        // from the captured intent.
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(CommonMainActivity.class.getName(), started.getComponent().getClassName());
        CommonMainActivity common = Robolectric.buildActivity(CommonMainActivity.class, started).setup().get();

        TabLayout tabs = common.findViewById(R.id.common_mainActivity_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Клиники", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        ClinicsFragment clinics = Screens.waitTop(common, ClinicsFragment.class, 3000);
        RecyclerView list = clinics.getView().findViewById(R.id.clinics_rv_list);
        // Waits until the adapter is set and has one row per branch on the server.
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == server.state().branches.size(), 3000));
        String second = server.state().branch(2).get("name").getAsString();
        // Row index 1 is the second row, which must show branch 2's name.
        assertTrue(Screens.texts(Screens.row(list, 1)).contains(second));

        Screens.row(list, 1).performClick();
        ClinicMenuFragment menu = Screens.waitTop(common, ClinicMenuFragment.class, 3000);
        assertNotNull(menu);
        String menuTexts = Screens.texts(menu.getView());
        // Screen texts are joined with " | ". Only the start of the menu is fixed: the back link,
        // the about link, the clinic name and the first three tabs.
        assertTrue(menuTexts, menuTexts.startsWith("‹ К списку клиник | О клинике | " + server.state().clinic.get("Name").getAsString() + " | Сообщения | Моя карта | Врачи | "));
        // the "Врачи" tab: the specialists of the chosen branch (the paediatrician works there only)
        ((ViewPager) menu.getView().findViewById(R.id.comm_clinicmenu_pager)).setCurrentItem(2);
        assertTrue(Screens.waitFor(() -> Screens.texts(menu.getView()).contains("Кузнецова Елена Сергеевна"), 8000));
        WorkersFragment workers = (WorkersFragment) menu.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WorkersFragment).findFirst().get();
        // The doctors page must belong to branch 2, the branch of the row that was tapped.
        assertEquals(2, workers.getBranch());

        menu.getView().findViewById(R.id.comm_clinicmenu_link_about_clinic).performClick();
        AboutClinicFragment about = Screens.waitTop(common, AboutClinicFragment.class, 3000);
        WebView page = about.getView().findViewById(R.id.comm_clinic_about_webview);
        // The expected URL is the server's base URL, "about/" and the clinic id; the web view's
        // last loaded URL must equal it.
        String url = server.state().baseUrl + "about/" + server.state().clinicId;
        assertTrue(Screens.waitFor(() -> url.equals(shadowOf(page).getLastLoadedUrl()), 5000));
        // The about page must also have requested the clinic_web_information endpoint from the
        // server.
        assertTrue(server.calls().contains("clinic_web_information"));
    }
}
