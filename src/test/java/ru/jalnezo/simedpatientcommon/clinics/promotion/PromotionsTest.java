/*
 * Runs the signed-in app against the stub server's promotion list. The first test checks that
 * every banner appears in the branch home carousel. It then opens the first promotion, books from
 * it, and checks the preset handed to the booking view model along with the statistics counters
 * the server recorded. The second test taps each promotion in turn, checks which screen or outside
 * intent its contentType leads to, and returns to the branch home each time. carousel() is called
 * again before every tap so the tap goes to the list currently shown.
 */
package ru.jalnezo.simedpatientcommon.clinics.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.gorizont.testing.Screens;
import ru.jalnezo.gorizont.testing.SignedIn;
import ru.jalnezo.gorizont.ui.branches.BranchFragment;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel;
import ru.jalnezo.simedpatientcommon.clinics.promotion.UI.AdvertisingPromotionFragment;
import ru.jalnezo.simedpatientcommon.clinics.promotion.UI.BasePromotionRecordFragment;
import ru.jalnezo.simedpatientcommon.clinics.promotion.UI.PromotionHistoryFragment;

/** The promotions carousel on the branch home, its screens and booking from a promotion. */
@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {
    /**
     * A fresh stub server per test; its promotions list drives both the carousel contents and the
     * expected results.
     */
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    /** The carousel once the server's promotions are in it. */
    private RecyclerView carousel(SignedIn app) {
        // The carousel is part of the branch home, so that screen must be on top before its view
        // is looked up.
        Screens.waitTop(app.activity, BranchFragment.class, 3000);
        // The id comes from the gorizont module's R class, not this module's.
        RecyclerView list = app.activity.findViewById(ru.jalnezo.gorizont.R.id.recycler_promotion);
        // The wait's result is ignored; if the promotions never load, the row checks that follow
        // fail instead.
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == server.state().promotions.size(), 5000);
        return list;
    }

    @Test
    public void carouselShowsServerPromotionsAndRecordStartsBookingWithThePreset() {
        SignedIn app = SignedIn.start(server);
        RecyclerView list = carousel(app);
        String rows = Screens.rows(list);
        // The joined row text is passed as the assertion message, so a failure prints what the
        // carousel actually showed.
        for (JsonElement p : server.state().promotions) assertTrue(rows, rows.contains(p.getAsJsonObject().get("bannerText").getAsString()));

        // promotion 1: one page, booking of service 4 (ECG, cardiologist)
        Screens.row(list, 0).performClick();
        AdvertisingPromotionFragment page = Screens.waitTop(app.activity, AdvertisingPromotionFragment.class, 3000);
        // The first item (page) of the first promotion; its text and header are expected on the
        // one-page screen.
        JsonObject item = server.state().promotions.get(0).getAsJsonObject().getAsJsonArray("Items").get(0).getAsJsonObject();
        // The page content fills in asynchronously, so the text is awaited before the header is
        // asserted directly.
        Screens.waitFor(() -> Screens.texts(page.getView()).contains(item.get("text").getAsString()), 2000);
        assertTrue(Screens.texts(page.getView()).contains(item.get("header").getAsString()));

        page.getView().findViewById(R.id.btn_record).performClick();
        // The test only waits for the promotion screen to leave the top, not for a particular
        // booking screen.
        assertTrue(Screens.waitFor(() -> !(Screens.top(app.activity) instanceof BasePromotionRecordFragment), 5000));
        // A ViewModelProvider on the activity returns the activity-scoped instance, which is the
        // one the booking flow is expected to have filled in.
        ReceptionRecordViewModel.PredefinedValues preset = new ViewModelProvider(app.activity).get(ReceptionRecordViewModel.class).getPredefinedValues();
        // Promotion 1 is expected to preset booking of service 4 with doctorId 3.
        assertEquals(1, preset.promotionId);
        assertEquals(Collections.singletonList(4), preset.services);
        assertEquals(3, preset.doctorId);
        // The server counts one show and one record for promotion 1, keyed by call name, "/" and
        // the promotion id.
        assertEquals(Integer.valueOf(1), server.state().stats.get("statistic_promotion_show/1"));
        assertEquals(Integer.valueOf(1), server.state().stats.get("statistic_promotion_record/1"));
    }

    /** contentType 1 opens the link outside the app, 2 the one-page screen, 3 the story of pages. */
    @Test
    public void eachPromotionKindOpensItsScreen() {
        SignedIn app = SignedIn.start(server);
        for (int i = 0; i < server.state().promotions.size(); i++) {
            JsonObject p = server.state().promotions.get(i).getAsJsonObject();
            while (shadowOf(app.activity).getNextStartedActivity() != null) ; // started before the tap (permission requests)
            // row(..., i) is taken from a freshly fetched carousel, since the previous round went
            // to another screen and back.
            Screens.row(carousel(app), i).performClick();
            // Result ignored: for a link promotion the home screen stays on top, and the wait may
            // simply run out after a second.
            Screens.waitFor(() -> Screens.top(app.activity) instanceof BasePromotionRecordFragment && Screens.top(app.activity).getView() != null, 1000);
            Fragment top = Screens.top(app.activity);
            // Non-null only when the tap started an activity, which only the link kind is expected
            // to do.
            Intent started = shadowOf(app.activity).getNextStartedActivity();
            switch (p.get("contentType").getAsInt()) {
                case 1:
                    assertTrue(top instanceof BranchFragment);
                    assertEquals(Intent.ACTION_VIEW, started.getAction());
                    assertEquals(p.get("link").getAsString(), started.getDataString());
                    // continue skips the back press, because a link leaves the app's own screens
                    // unchanged.
                    continue;
                case 2:
                    assertTrue(top instanceof AdvertisingPromotionFragment);
                    break;
                case 3:
                    assertTrue(top instanceof PromotionHistoryFragment);
                    String header = p.getAsJsonArray("Items").get(0).getAsJsonObject().get("header").getAsString();
                    assertTrue(Screens.waitFor(() -> Screens.texts(top.getView()).contains(header), 3000));
                    break;
            }
            // Both in-app screen kinds must open without starting any activity.
            assertNull(started);
            app.activity.onBackPressed();
            // Back must return to the branch home before the next promotion is tapped.
            assertNotNull(Screens.waitTop(app.activity, BranchFragment.class, 3000));
        }
    }
}
