/*
 * Robolectric tests of the patient's visit flows against the stub clinic server: booking through
 * the record wizard, payment attempts, the My visits sections and details, cancelling, rating,
 * visit documents and joining a remote visit. Tests either seed visits into the server state with
 * visit() before signing in, or book through bookUpToServices. They then check both the screens,
 * through VisitsUi, and the Visit objects the server stores. newVisit finds a booking by comparing
 * the server's visit count with a count taken beforehand. when() builds the date-and-time text
 * that identifies a visit's row and its details. The tests run on a 411 × 2400 dp screen set by
 * @Config.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ru.jalnezo.gorizont.testing.Screens.waitFor;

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
import ru.jalnezo.gorizont.testing.Screens;
import ru.jalnezo.gorizont.testing.SignedIn;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.clinicServices.CheckActionWorker;
import ru.jalnezo.stubs.clinicserver.ClinicState;

/** Booking a visit, paying, My visits, cancelling, rating, documents, video visit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class VisitJobsTest {
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    /** Drives one booking from My visits up to the confirmation screen; returns {date chip, time chip}. */
    private String[] bookUpToServices(VisitsUi ui, String dateChip, String avoidTime) {
        ui.click(R.id.btn_record);
        ui.choosePatient("Петров");
        // The spinner must be shown and must accept the pick; pick's boolean result lets waitFor
        // retry until it succeeds.
        assertTrue("doctors", waitFor(() -> ui.shown(R.id.sp_doctors) && ui.pick(R.id.sp_doctors, "Терапевт"), 8000));
        assertTrue("branches", waitFor(() -> ui.pick(R.id.sp_branches, "на Ленина"), 5000));
        VisitsUi.settle(200);
        ui.click(R.id.btn_next);
        assertTrue("specialists", waitFor(() -> ui.shown(R.id.rs_workers_selection) && ((RecyclerView) ui.view(R.id.rs_workers_selection)).getChildCount() > 0, 5000));
        RecyclerView workers = ui.view(R.id.rs_workers_selection);
        // Only rows already laid out are searched, and every row whose name starts with Иванова
        // gets its record button clicked.
        for (int i = 0; i < workers.getChildCount(); i++)
            if (((TextView) workers.getChildAt(i).findViewById(R.id.tv_worker_name)).getText().toString().startsWith("Иванова"))
                workers.getChildAt(i).findViewById(R.id.btn_worker_record).performClick();
        String[] picked = new String[2];
        // the calendar opens at the week of the nearest free day; the next week is free whatever today is
        assertTrue("free dates", waitFor(() -> enabledChip(ui), 8000));
        VisitsUi.settle(300);
        // Moves the calendar one week forward.
        ui.click(R.id.iv_right);
        // picked is an array so the lambda can store the chosen chip's text; a null result from
        // ui.chip keeps the wait going.
        assertTrue("a free date", waitFor(() -> (picked[0] = ui.chip(R.id.chipGroup_date, dateChip)) != null, 8000));
        // On the repeat booking, the time taken by the first booking must appear as a disabled
        // chip before a free time is picked.
        if (avoidTime != null)
            assertTrue("the booked time is no longer offered",
                    waitFor(() -> ui.chipOf(R.id.chipGroup_time, avoidTime) != null && !ui.chipOf(R.id.chipGroup_time, avoidTime).isEnabled(), 5000));
        assertTrue("a free time", waitFor(() -> (picked[1] = ui.chip(R.id.chipGroup_time, "")) != null, 5000));
        VisitsUi.settle(100);
        ui.click(R.id.btn_next);
        // The services step counts as reached once its checkbox group has at least one box.
        assertTrue("services", waitFor(() -> ui.shown(R.id.ll_checkboxgroup) && ((LinearLayout) ui.view(R.id.ll_checkboxgroup)).getChildCount() > 0, 5000));
        return picked;
    }

    /** A visit of the signed-in patient already on the server (booked earlier, e.g. by phone). */
    private ClinicState.Visit visit(int state, int dayOffset, String time, int workerId, int doctorId, int serviceId) {
        ClinicState st = server.state();
        ClinicState.Visit v = new ClinicState.Visit();
        v.barcode = SignedIn.BARCODE;
        v.phone = SignedIn.PHONE;
        v.workerId = workerId;
        v.doctorId = doctorId;
        v.branchId = 1;
        v.date = st.today().plusDays(dayOffset);
        v.start = java.time.LocalTime.parse(time);
        v.end = v.start.plusMinutes(30);
        v.state = state;
        v.services.add(st.serviceRow(st.service(serviceId), doctorId, 1));
        // The Visit returned by addVisit is the one the test keeps and watches for changes.
        return st.addVisit(v);
    }

    /**
     * Row key: the date in ClinicState.RU followed by the LocalTime text. For a start of 10:30,
     * LocalTime prints "10:30" because seconds and nanoseconds are zero.
     */
    private static String when(ClinicState.Visit v) {
        return v.date.format(ClinicState.RU) + " " + v.start;
    }

    /**
     * True once any date chip is enabled; a missing chip group counts as none.
     */
    private static boolean enabledChip(VisitsUi ui) {
        android.view.ViewGroup dates = ui.view(R.id.chipGroup_date);
        for (int i = 0; dates != null && i < dates.getChildCount(); i++)
            if (dates.getChildAt(i).isEnabled()) return true;
        return false;
    }

    /**
     * Assumes new visits are appended to the end of the server list; returns null while the count
     * has not grown past known.
     */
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
        // The basket total is checked as a single exact string, including the discount.
        assertTrue("basket totals", waitFor(() -> ui.shown(R.id.tv_total_ptice) && ui.text(R.id.tv_total_ptice).equals("1425.0 ₽ (cкидка 75.0 ₽)"), 5000));
        assertEquals("Иванова Мария Петровна", ui.text(R.id.tv_worker));
        ui.click(R.id.btn_confirmation);
        assertTrue(waitFor(() -> ui.shown(R.id.btn_clinic_pay), 5000));
        ui.click(R.id.btn_clinic_pay);
        // Returning to My visits shows a row with the booked time.
        assertTrue("back in My visits", waitFor(() -> ui.rows() != null && ui.row(first[1]) != null, 8000));

        ClinicState.Visit visit = newVisit(before);
        assertNotNull(visit);
        assertEquals(1, visit.workerId);
        assertEquals(1, visit.doctorId);
        assertEquals(1, visit.branchId);
        // The stored start printed as HH:mm must equal the time chip's text.
        assertEquals(first[1], visit.start.toString());
        // The date chip must contain the two-digit day of the stored date; day 5, for example,
        // must appear as "05".
        assertTrue(first[0].contains(String.format("%02d", visit.date.getDayOfMonth())));
        assertEquals(1, visit.services.size());
        assertEquals(1, visit.services.get(0).getAsJsonObject().get("servId").getAsInt());
        assertEquals(1, visit.state);
        assertEquals(SignedIn.BARCODE, visit.barcode);
        assertEquals("Предстоящие посещения", ui.sectionOf(visit.date.format(ClinicState.RU) + " " + first[1]));

        // the same day again: the booked time is taken; "later" books without services
        String[] second = bookUpToServices(ui, first[0], first[1]);
        // "Later" skips the services, so the second visit is stored with none.
        ui.click(R.id.btn_later);
        assertTrue(waitFor(() -> ui.shown(R.id.btn_confirmation), 5000));
        ui.click(R.id.btn_confirmation);
        assertTrue("back in My visits", waitFor(() -> ui.rows() != null && ui.row(second[1]) != null, 8000));
        // before + 1 skips the visit added by the first booking.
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
        // Paying at the confirmation shows the unavailable message, leaves the clinic-pay option
        // shown, and still calls the server's order creation by idr.
        assertTrue(server.calls().contains("create_order_at_idr"));
        ClinicState.Visit visit = newVisit(before);
        // The visit stays in state 1 after the failed payment.
        assertEquals(1, visit.state);

        // and from My visits: the row's pay button and the visit's own
        ui.openMyVisits();
        String row = visit.date.format(ClinicState.RU) + " " + picked[1];
        assertTrue(waitFor(() -> ui.row(row) != null, 5000));
        assertTrue(Screens.texts(ui.row(row)).contains("1425.0 ₽, не оплачено"));
        ui.row(row).findViewById(R.id.btn_record_pay).performClick();
        // From the row, the failure is shown as a toast, and the server receives the order-by-guid
        // call instead.
        assertTrue(waitFor(() -> unavailable.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(server.calls().contains("create_order_at_guid"));
        ui.openVisit(row);
        assertEquals("не оплачено", ui.text(R.id.tv_payment_status));
        // Clearing the toasts ensures the next wait sees a toast raised by the details' own pay
        // button, not the row's earlier one.
        org.robolectric.shadows.ShadowToast.reset();
        ui.click(R.id.btn_action_pay);
        assertTrue(waitFor(() -> unavailable.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000));
        // Neither attempt changes the shown payment status.
        assertEquals("не оплачено", ui.text(R.id.tv_payment_status));
    }

    @Test
    public void myVisitsInThreeSectionsAndDetails() {
        // Arguments are state, day offset, time, workerId, doctorId and serviceId.
        ClinicState.Visit waiting = visit(0, 3, "12:00", 2, 3, 3);
        ClinicState.Visit upcoming = visit(1, 5, "10:30", 2, 3, 4);
        ClinicState.Visit cancelled = visit(3, 6, "11:00", 1, 1, 1);
        SignedIn app = SignedIn.start(server);
        VisitsUi ui = new VisitsUi(app);
        ui.openMyVisits();

        assertEquals("Ожидание подтверждения", ui.sectionOf(when(waiting)));
        assertEquals("Предстоящие посещения", ui.sectionOf(when(upcoming)));
        assertEquals("История", ui.sectionOf(when(cancelled)));
        assertTrue(Screens.texts(ui.row(when(cancelled))).contains("Отменена"));
        // The server's first visit already exists in its data and is expected under history.
        ClinicState.Visit past = server.state().visits.get(0);
        assertEquals("История", ui.sectionOf(when(past)));

        ui.openVisit(when(upcoming));
        assertEquals(when(upcoming), ui.text(R.id.tv_datetime));
        assertEquals("Смирнов Алексей Викторович", ui.text(R.id.tv_worker));
        assertEquals("Кардиолог", ui.text(R.id.tv_doctor));
        assertEquals("Горизонт на Ленина", ui.text(R.id.tv_medorg_name));
        assertTrue(ui.texts().contains("ЭКГ с расшифровкой"));
        assertEquals("855.0", ui.text(R.id.tv_total_price));
        // An upcoming visit's details offer cancelling.
        assertTrue(ui.shown(R.id.btn_cances));
    }

    @Test
    public void cancelAVisit() throws Exception {
        ClinicState.Visit upcoming = visit(1, 4, "15:00", 4, 4, 6);
        SignedIn app = SignedIn.start(server);
        VisitsUi ui = new VisitsUi(app);
        ui.openMyVisits();
        ui.openVisit(when(upcoming));
        ui.click(R.id.btn_cances);
        // The screen shows the pending cancellation and hides the cancel button.
        assertTrue("cancelling", waitFor(() -> ui.text(R.id.tv_payment_status).equals("В процессе отмены") && !ui.shown(R.id.btn_cances), 5000));
        // The request alone leaves the server's visit in state 1; it changes only when the clinic
        // answers.
        assertEquals(1, upcoming.state);

        // the main screen's minute check of the patient's actions brings the clinic's answer (one pass of its loop)
        CheckActionWorker worker = new androidx.lifecycle.ViewModelProvider(app.activity).get(CheckActionWorker.class);
        // The private onUpdateAction is reached through reflection, so exactly one pass runs and
        // no timer is involved.
        java.lang.reflect.Method pass = CheckActionWorker.class.getDeclaredMethod("onUpdateAction");
        pass.setAccessible(true);
        Thread poll = new Thread(() -> {
            try {
                pass.invoke(worker);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        poll.start();
        // The pass runs on its own thread; joining with an 8 s limit lets the test go on even if
        // the pass does not return.
        poll.join(8000);

        // The clinic's answer sets the visit to state 3.
        assertTrue("the clinic cancelled the visit", waitFor(() -> upcoming.state == 3, 8000));
        app.activity.onBackPressed();
        assertTrue("cancelled in My visits", waitFor(() -> ui.row(when(upcoming)) != null
                && Screens.texts(ui.row(when(upcoming))).contains("Отменена") && "История".equals(ui.sectionOf(when(upcoming))), 8000));
        // After the refresh, no row still shows the pending-cancel text.
        assertFalse(ui.texts().contains("В процессе отмены"));
    }

    /** Stars and text on the visit's details, sent; the server holds the review. */
    private void rate(VisitsUi ui, ClinicState.Visit past, int stars, String text) {
        // The review form is usable once its send button is shown.
        assertTrue(waitFor(() -> ui.shown(R.id.btn_sendMessage), 5000));
        ((android.widget.RatingBar) ui.view(R.id.ratingBar)).setRating(stars);
        ((android.widget.EditText) ui.view(R.id.et_message)).setText(text);
        ui.click(R.id.btn_sendMessage);
        // rating stays null on the server until the review arrives, so a non-null value means it
        // was stored.
        assertTrue("review stored", waitFor(() -> past.rating != null, 5000));
        assertEquals(stars, past.rating.intValue());
        assertEquals(text, past.review);
    }

    @Test
    public void rateAPastVisit() {
        SignedIn app = SignedIn.start(server);
        VisitsUi ui = new VisitsUi(app);
        ClinicState.Visit past = server.state().visits.get(0);
        ui.openMyVisits();
        ui.openVisit(when(past));
        rate(ui, past, 4, "Врач внимательный");

        assertTrue("back in My visits", waitFor(() -> ui.row(when(past)) != null, 5000));
        ui.openVisit(when(past));
        // Reopened details show the saved text in tv_message.
        assertTrue(waitFor(() -> ui.shown(R.id.tv_message) && ui.text(R.id.tv_message).equals("Врач внимательный"), 5000));
        android.widget.RatingBar stars = ui.view(R.id.ratingBar);
        assertEquals(4, (int) stars.getRating());
        // A rated visit shows its stars read-only and hides the input field and send button.
        assertFalse(stars.isEnabled());
        assertFalse(ui.shown(R.id.et_message));
        assertFalse(ui.shown(R.id.btn_sendMessage));
    }

    @Test
    public void visitDocumentsRequestedListedOpenedAndSaved() {
        SignedIn app = SignedIn.start(server);
        VisitsUi ui = new VisitsUi(app);
        ClinicState.Visit past = server.state().visits.get(0);
        ui.openMyVisits();
        ui.openVisit(when(past));
        // btn_loading opens the documents part, where the download button must become enabled.
        ui.click(R.id.btn_loading);
        assertTrue(waitFor(() -> ui.shown(R.id.btn_download) && ui.view(R.id.btn_download).isEnabled(), 5000));
        ui.click(R.id.btn_download);
        // The request is recorded under the visit's guid in the server's actions, and the button
        // is disabled while the request is pending.
        assertTrue("requested", waitFor(() -> server.state().actions.containsKey(past.guid) && !ui.view(R.id.btn_download).isEnabled(), 5000));

        // the clinic's answer (the documents) comes with a push
        org.robolectric.Robolectric.setupService(ru.jalnezo.simedpatientcommon.notifications.service.FirebaseMessageService.class)
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("clinic@fcm").addData("objectType", "107").build());
        // The push above triggers loading of the documents; one row titled with the visit protocol
        // is expected.
        RecyclerView list = ui.view(R.id.rv_emr);
        assertTrue("listed", waitFor(() -> list.getChildCount() == 1 && Screens.texts(list.getChildAt(0)).contains("Протокол приёма"), 8000));

        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(app.activity);
        while (shadow.getNextStartedActivity() != null) ;
        // The loop above drained every earlier started activity, so the next one read comes from
        // this tap.
        list.getChildAt(0).performClick();
        android.content.Intent open = shadow.getNextStartedActivity();
        assertNotNull(open);
        // The started intent carries the actual viewer intent in EXTRA_INTENT.
        android.content.Intent view = open.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        // an outside viewer gets the file through the app's FileProvider, not as a file:// path
        assertEquals("content", view.getData().getScheme());
        // The shared file's name ends with visit_<idr>_1.pdf for this visit.
        assertTrue(view.getData().getLastPathSegment().endsWith("visit_" + past.idr + "_1.pdf"));
        // The bytes read back through the content resolver must start with the PDF header.
        assertTrue(new String(readAll(app.activity, view.getData()), java.nio.charset.StandardCharsets.US_ASCII).startsWith("%PDF"));

        list.getChildAt(0).findViewById(R.id.btn_document_save).performClick();
        assertTrue(waitFor(() -> "Файл сохранён в папку \"Загрузки\"".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 3000));
        android.content.Intent saved = shadow.getNextStartedActivity();
        android.net.Uri download = ((android.content.Intent) saved.getParcelableExtra(android.content.Intent.EXTRA_INTENT)).getData();
        // The saved copy's URI must lie under MediaStore's Downloads collection.
        assertTrue(download.toString().startsWith(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI.toString()));
    }

    private static byte[] readAll(android.content.Context context, android.net.Uri uri) {
        // The whole stream is read; an IOException turns into an AssertionError so the test fails.
        try (java.io.InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void joinAVideoVisit() {
        // a free remote consultation in ten minutes
        ClinicState st = server.state();
        ClinicState.Visit remote = new ClinicState.Visit();
        // Ten minutes after the server's now, with the seconds set to zero.
        java.time.LocalDateTime at = st.now().plusMinutes(10).withSecond(0);
        remote.barcode = SignedIn.BARCODE;
        remote.phone = SignedIn.PHONE;
        remote.workerId = 1;
        remote.doctorId = 1;
        remote.branchId = 1;
        remote.date = at.toLocalDate();
        remote.start = at.toLocalTime();
        remote.end = remote.start.plusMinutes(30);
        remote.state = 1;
        // remote marks the visit as a video consultation, which gives its row the conference
        // button.
        remote.remote = true;
        st.addVisit(remote);
        SignedIn app = SignedIn.start(server);
        VisitsUi ui = new VisitsUi(app);
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(app.activity);
        ui.openMyVisits();
        // The expected conference link is the server base URL plus conference/ and the visit's
        // guid.
        String room = st.baseUrl + "conference/" + remote.guid;

        // no video app: the row's button still tries the link
        ui.row(when(remote)).findViewById(R.id.btn_record_conference).performClick();
        android.content.Intent conference = shadow.getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, conference.getAction());
        assertEquals(room, conference.getDataString());
        // the visit's details offer to install it
        ui.openVisit(when(remote));
        // Without the video app installed, the details show the install hint instead of the action
        // button.
        assertTrue(ui.shown(R.id.tv_info_app_not));
        assertFalse(ui.shown(R.id.btn_action));

        // with the video app installed the details' button starts the conference
        android.content.pm.PackageInfo trueConf = new android.content.pm.PackageInfo();
        trueConf.packageName = "com.trueconf.videochat";
        // Registers a package with this name in the shadow package manager, so the app sees it as
        // installed.
        org.robolectric.Shadows.shadowOf(app.activity.getPackageManager()).installPackage(trueConf);
        app.activity.onBackPressed();
        assertTrue(waitFor(() -> ui.row(when(remote)) != null, 5000));
        // Going back and reopening the details builds them again now that the package is
        // installed.
        ui.openVisit(when(remote));
        ui.click(R.id.btn_action);
        conference = shadow.getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, conference.getAction());
        assertEquals(room, conference.getDataString());
    }

    @Test
    public void rateAVisitFromItsMessage() {
        ClinicState.Visit past = server.state().visits.get(0);
        // These extras are what the app receives when it starts: type 106, the visit's idr and the
        // patient's card barcode.
        android.os.Bundle tap = new android.os.Bundle();
        tap.putString("objectType", "106");
        tap.putString("objectId", "" + past.idr);
        tap.putString("clientCard", SignedIn.BARCODE);
        SignedIn app = SignedIn.start(server, tap);
        VisitsUi ui = new VisitsUi(app);
        // Starting with these extras must open the details of that visit directly.
        assertTrue("the visit opens", waitFor(() -> ui.shown(R.id.tv_datetime) && ui.text(R.id.tv_datetime).equals(when(past)), 8000));
        // An empty review text is accepted and stored as empty.
        rate(ui, past, 5, "");
    }
}
