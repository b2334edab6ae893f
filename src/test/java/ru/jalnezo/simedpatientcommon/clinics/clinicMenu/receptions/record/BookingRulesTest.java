/*
 * Checks two booking rules. One test feeds DateTimeRecordView free dates and time slots and checks
 * which chips are enabled, what a tap reports, which week is shown and that picking a time sets
 * the booking's branch in the activity's ReceptionRecordViewModel. The other sends a basket to the
 * stub clinic through BasketInformationPresenter and checks the totals it returns. The basket
 * helper turns the presenter's callback into a return value, with null when no answer comes.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.AllBranches;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.BranchReceptionRecordModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.recordConfirmation.BasketInformationPresenter;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.recordConfirmation.IBasketInformationView;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.recordConfirmation.models.InternetEntryBasketService;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.recordConfirmation.models.PrepareInternetEntryBasketRequest;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.recordConfirmation.models.PrepareInternetEntryBasketRequestResponse;
import ru.jalnezo.simedpatientcommon.controls.dateTimeRecordView.DateTimeRecordView;

/** The booking's rules: which days and times are offered, and the basket's totals. */
@RunWith(RobolectricTestRunner.class)
public class BookingRulesTest {
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    /**
     * Lists each chip's text, adding " -" to disabled ones, so one assertion checks both the
     * labels and which of them can be tapped.
     */
    private static List<String> chips(ViewGroup group) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView chip = (TextView) group.getChildAt(i);
            out.add(chip.getText() + (chip.isEnabled() ? "" : " -"));
        }
        return out;
    }

    /**
     * Builds a slot on the same day as the free date chosen below. The end is the start's hour
     * with ":30", so "09:00" becomes "09:00"–"09:30".
     */
    private static DateTimeRecordView.DateTimeReceptionRecordCell cell(String start, boolean free, int branch) {
        DateTimeRecordView.DateTimeReceptionRecordCell c = new DateTimeRecordView.DateTimeReceptionRecordCell();
        c.date = "2026-12-18";
        c.time_start = start;
        c.time_end = start.substring(0, 3) + "30";
        c.free = free;
        c.branch_id = branch;
        return c;
    }

    @Test
    public void onlyFreeDaysAndTimesAreOffered() {
        // A set-up activity hosts the view and gives the ViewModel scope read at the end.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        DateTimeRecordView view = new DateTimeRecordView(activity, null);
        AtomicReference<String> date = new AtomicReference<>();
        AtomicReference<List<DateTimeRecordView.DateTimeReceptionRecordCell>> times = new AtomicReference<>();
        // The listeners keep only the latest value, so each assertion sees the last selection
        // made.
        view.setOnDateSelectionChangedListener(date::set);
        view.setOnTimeSelectionChangedListener(times::set);
        BranchReceptionRecordModel second = new BranchReceptionRecordModel();
        second.id = 2;
        second.name = "Второе";
        // The branch list holds only branch 2, so the slot picked below, which belongs to branch
        // 2, resolves to this model.
        AllBranches.branches = new BranchReceptionRecordModel[]{second};

        // the nearest free day (Friday 18 December 2026) shows its week from Monday
        view.setStartDate(new GregorianCalendar(2026, 11, 18).getTime());
        // The start date is itself free, so the view shows its Monday-to-Sunday week with only the
        // free days enabled.
        view.setFreeDates(Arrays.asList("2026-12-16", "2026-12-18", "2026-12-23"));
        ViewGroup dates = view.findViewById(R.id.chipGroup_date);
        assertEquals(List.of("пн, 14-Дек -", "вт, 15-Дек -", "ср, 16-Дек", "чт, 17-Дек -", "пт, 18-Дек", "сб, 19-Дек -", "вс, 20-Дек -"), chips(dates));
        // Child 4 is the fifth chip, the Friday, which is free.
        dates.getChildAt(4).performClick();
        assertEquals("2026-12-18", date.get());

        // The first slot is not free, so its chip is shown but disabled.
        view.setTimes(new ArrayList<>(Arrays.asList(cell("09:00", false, 1), cell("09:30", true, 2), cell("10:00", true, 1))));
        ViewGroup slots = view.findViewById(R.id.chipGroup_time);
        assertEquals(List.of("09:00 -", "09:30", "10:00"), chips(slots));
        slots.getChildAt(1).performClick();
        assertEquals(1, times.get().size());
        assertEquals("09:30", times.get().get(0).time_start);
        // The view writes to the activity's ViewModel, so the provider here returns that same
        // instance.
        ReceptionRecordViewModel vm = new ViewModelProvider(activity).get(ReceptionRecordViewModel.class);
        assertEquals("the time's branch becomes the booking's", 2, vm.getBranchId().getValue().intValue());
        assertEquals(second, vm.getSelectedBranch().getValue());

        // single choice: another time replaces it
        slots.getChildAt(2).performClick();
        assertEquals("10:00", times.get().get(0).time_start);
        assertEquals(1, times.get().size());

        // The right arrow moves to the next week, where only the third free date is enabled.
        view.findViewById(R.id.iv_right).performClick();
        assertEquals(List.of("пн, 21-Дек -", "вт, 22-Дек -", "ср, 23-Дек", "чт, 24-Дек -", "пт, 25-Дек -", "сб, 26-Дек -", "вс, 27-Дек -"), chips(dates));

        // a day chosen in an earlier week brings that week back, also its first day
        List<String> week = List.of("пн, 14-Дек -", "вт, 15-Дек -", "ср, 16-Дек", "чт, 17-Дек -", "пт, 18-Дек", "сб, 19-Дек -", "вс, 20-Дек -");
        // A date in an earlier week brings that week back, even for its Monday, which is not a
        // free day.
        view.setSelectedDateWithoutValidation("2026-12-16");
        assertEquals(week, chips(dates));
        view.setSelectedDateWithoutValidation("2026-12-14");
        assertEquals(week, chips(dates));
    }

    /**
     * Prices come from the clinic, not from the request: 1500 + 1200 = 2700. With the card the
     * discounted sum is 2565, which is 95% of 2700.
     */
    @Test
    public void basketTotalsAtTheClinicsPricesLessTheCardsDiscount() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        PrepareInternetEntryBasketRequest request = new PrepareInternetEntryBasketRequest();
        request.medorgId = server.state().clinicId;
        request.branchId = 1;
        request.doctorId = 1;
        request.workerId = 1;
        request.date = server.state().today().toString();
        request.phone = "9001234567";
        request.barcode = "2000000000017";
        request.services = new ArrayList<>();
        for (int id : new int[]{1, 2}) {
            InternetEntryBasketService s = new InternetEntryBasketService();
            s.servId = id;
            s.count = 1;
            // The server ignores this price, as the 1500 and 1200 asserted below show.
            s.price = 1.0; // the app's local price; the clinic's own applies
            request.services.add(s);
        }

        PrepareInternetEntryBasketRequestResponse withCard = basket(app, request);
        assertEquals(2700.0, withCard.sum, 0.001);
        assertEquals(2565.0, withCard.sumDiscount, 0.001);
        assertEquals(1500.0, withCard.services.get(0).price, 0.001);
        assertEquals(1200.0, withCard.services.get(1).price, 0.001);
        assertEquals(1, withCard.services.get(1).count);

        // With no barcode there is no card, so the discounted sum equals the full sum.
        request.barcode = "";
        PrepareInternetEntryBasketRequestResponse noCard = basket(app, request);
        assertEquals(2700.0, noCard.sumDiscount, 0.001);

        // The stub gives no answer for this doctor, so the helper's wait ends with null.
        request.doctorId = 3; // the first visit's service is not a cardiologist's: no totals
        assertNull(basket(app, request));
    }

    /**
     * Runs the presenter and waits for its update callback by idling the main looper every 20 ms.
     * When the clinic has logged a call beyond those made before, the 5-second deadline drops to
     * 300 ms, so a call with no answer returns null quickly.
     */
    private PrepareInternetEntryBasketRequestResponse basket(Context app, PrepareInternetEntryBasketRequest request) throws Exception {
        AtomicReference<PrepareInternetEntryBasketRequestResponse> got = new AtomicReference<>();
        AtomicReference<Boolean> loading = new AtomicReference<>(false);
        new BasketInformationPresenter(new IBasketInformationView() {
            public void updateBasketinformation(PrepareInternetEntryBasketRequestResponse data) { got.set(data); }
            public void showLoading() { loading.set(true); }
            public void hideLoading() { loading.set(false); }
        }).startPreparingBasketInformation(app, request);
        int asked = server.calls().size() + 1;
        for (long end = System.currentTimeMillis() + 5000; got.get() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (server.calls().size() >= asked && end - System.currentTimeMillis() > 300) end = System.currentTimeMillis() + 300;
        }
        return got.get();
    }
}
