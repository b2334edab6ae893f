package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.VisitsUi.waitFor;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.gorizont.testing.SignedIn;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.stubs.clinicserver.ClinicState;

/** J15–J21: booking a visit, paying, My visits, cancelling, rating, documents, video visit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class VisitJobsTest {
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    /** Drives one booking from My visits up to the confirmation screen; returns {date chip, time chip}. */
    private String[] bookUpToServices(VisitsUi ui, String dateChip, String avoidTime) {
        ui.click(R.id.btn_record);
        ui.choosePatient("Петров");
        assertTrue("doctors", waitFor(() -> ui.shown(R.id.sp_doctors) && ui.pick(R.id.sp_doctors, "Терапевт"), 8000));
        assertTrue("branches", waitFor(() -> ui.pick(R.id.sp_branches, "на Ленина"), 5000));
        VisitsUi.settle(200);
        ui.click(R.id.btn_next);
        assertTrue("specialists", waitFor(() -> ui.shown(R.id.rs_workers_selection) && ((RecyclerView) ui.view(R.id.rs_workers_selection)).getChildCount() > 0, 5000));
        RecyclerView workers = ui.view(R.id.rs_workers_selection);
        for (int i = 0; i < workers.getChildCount(); i++)
            if (((TextView) workers.getChildAt(i).findViewById(R.id.tv_worker_name)).getText().toString().startsWith("Иванова"))
                workers.getChildAt(i).findViewById(R.id.btn_worker_record).performClick();
        String[] picked = new String[2];
        assertTrue("a free date", waitFor(() -> (picked[0] = ui.chip(R.id.chipGroup_date, dateChip)) != null, 8000));
        if (avoidTime != null)
            assertTrue("the booked time is no longer offered",
                    waitFor(() -> ui.chipOf(R.id.chipGroup_time, avoidTime) != null && !ui.chipOf(R.id.chipGroup_time, avoidTime).isEnabled(), 5000));
        assertTrue("a free time", waitFor(() -> (picked[1] = ui.chip(R.id.chipGroup_time, "")) != null, 5000));
        VisitsUi.settle(100);
        ui.click(R.id.btn_next);
        assertTrue("services", waitFor(() -> ui.shown(R.id.ll_checkboxgroup) && ((LinearLayout) ui.view(R.id.ll_checkboxgroup)).getChildCount() > 0, 5000));
        return picked;
    }

    private ClinicState.Visit newVisit(int known) {
        return server.state().visits.size() > known ? server.state().visits.get(server.state().visits.size() - 1) : null;
    }

    @Test
    public void bookAVisit() {
        SignedIn app = SignedIn.start(server);
        VisitsUi ui = new VisitsUi(app);
        ui.openMyVisits();
        int before = server.state().visits.size();

        String[] first = bookUpToServices(ui, "", null);
        LinearLayout boxes = ui.view(R.id.ll_checkboxgroup);
        for (int i = 0; i < boxes.getChildCount(); i++)
            if (((CheckBox) boxes.getChildAt(i)).getText().toString().startsWith("Первичный приём терапевта")) boxes.getChildAt(i).performClick();
        ui.click(R.id.btn_next);
        assertTrue("basket totals", waitFor(() -> ui.shown(R.id.tv_total_ptice) && ui.text(R.id.tv_total_ptice).equals("1425.0 ₽ (cкидка 75.0 ₽)"), 5000));
        assertEquals("Иванова Мария Петровна", ui.text(R.id.tv_worker));
        ui.click(R.id.btn_confirmation);
        assertTrue(waitFor(() -> ui.shown(R.id.btn_clinic_pay), 5000));
        ui.click(R.id.btn_clinic_pay);
        assertTrue("back in My visits", waitFor(() -> ui.rows() != null && ui.row(first[1]) != null, 8000));

        ClinicState.Visit visit = newVisit(before);
        assertNotNull(visit);
        assertEquals(1, visit.workerId);
        assertEquals(1, visit.doctorId);
        assertEquals(1, visit.branchId);
        assertEquals(first[1], visit.start.toString());
        assertTrue(first[0].contains(String.format("%02d", visit.date.getDayOfMonth())));
        assertEquals(1, visit.services.size());
        assertEquals(1, visit.services.get(0).getAsJsonObject().get("servId").getAsInt());
        assertEquals(1, visit.state);
        assertEquals(SignedIn.BARCODE, visit.barcode);
        assertEquals("Предстоящие посещения", ui.sectionOf(visit.date.format(ClinicState.RU) + " " + first[1]));

        // the same day again: the booked time is taken; "later" books without services
        String[] second = bookUpToServices(ui, first[0], first[1]);
        ui.click(R.id.btn_later);
        assertTrue(waitFor(() -> ui.shown(R.id.btn_confirmation), 5000));
        ui.click(R.id.btn_confirmation);
        assertTrue("back in My visits", waitFor(() -> ui.rows() != null && ui.row(second[1]) != null, 8000));
        ClinicState.Visit later = newVisit(before + 1);
        assertNotNull(later);
        assertEquals(visit.date, later.date);
        assertEquals(second[1], later.start.toString());
        assertEquals(0, later.services.size());
        assertEquals(1, later.state);
    }

    @Test
    public void payingSaysUnavailableAndTheVisitStaysUnpaid() {
        SignedIn app = SignedIn.start(server);
        VisitsUi ui = new VisitsUi(app);
        ui.openMyVisits();
        int before = server.state().visits.size();
        String[] picked = bookUpToServices(ui, "", null);
        ((LinearLayout) ui.view(R.id.ll_checkboxgroup)).getChildAt(0).performClick();
        ui.click(R.id.btn_next);
        assertTrue(waitFor(() -> ui.shown(R.id.btn_confirmation), 5000));
        ui.click(R.id.btn_confirmation);
        assertTrue(waitFor(() -> ui.shown(R.id.btn_pay), 5000));

        // online payment at the confirmation: the visit is confirmed, billing makes no order
        ui.click(R.id.btn_pay);
        String unavailable = "Сервис оплаты временно недоступен. Попробуйте позднее";
        assertTrue(waitFor(() -> ui.text(R.id.tv_message).equals(unavailable) && ui.shown(R.id.btn_clinic_pay), 5000));
        assertTrue(server.calls().contains("create_order_at_idr"));
        ClinicState.Visit visit = newVisit(before);
        assertEquals(1, visit.state);

        // and from My visits: the row's pay button and the visit's own
        ui.openMyVisits();
        String row = visit.date.format(ClinicState.RU) + " " + picked[1];
        assertTrue(waitFor(() -> ui.row(row) != null, 5000));
        assertTrue(VisitsUi.texts(ui.row(row)).contains("1425.0 ₽, не оплачено"));
        ui.row(row).findViewById(R.id.btn_record_pay).performClick();
        assertTrue(waitFor(() -> unavailable.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(server.calls().contains("create_order_at_guid"));
        ui.openVisit(row);
        assertEquals("не оплачено", ui.text(R.id.tv_payment_status));
        org.robolectric.shadows.ShadowToast.reset();
        ui.click(R.id.btn_action_pay);
        assertTrue(waitFor(() -> unavailable.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("не оплачено", ui.text(R.id.tv_payment_status));
    }
}
