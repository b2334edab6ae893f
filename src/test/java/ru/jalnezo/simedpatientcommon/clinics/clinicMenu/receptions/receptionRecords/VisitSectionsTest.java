/*
 * Checks how My visits splits a patient's visits and shows them. The test seeds the stub clinic
 * with visits in several states and days and marks one as being cancelled by writing an outgoing
 * cancel action for it. It then loads the records through ReceptionRecordsViewModel and checks
 * each list's order. Last, it builds the three-section adapter by hand and binds every position as
 * a RecyclerView would, checking the titles and rows that appear and the taps each row reports.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.adapters.visitsAdapters.v2.UserRecordsSection;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.ReceptionRecord;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.UserRecords;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.UserRecordsVMState;
import ru.jalnezo.simedpatientcommon.controls.sectionedRV.SectionedRecyclerViewAdapter;
import ru.jalnezo.simedpatientcommon.core.actions.ActionsConverter;
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientActionType;
import ru.jalnezo.simedpatientcommon.core.database.ActionsDBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.ActionEntity;
import ru.jalnezo.stubs.clinicserver.ClinicState;

/** My visits: waiting / upcoming / history by state and date, visits being cancelled marked, rows in sections. */
@RunWith(RobolectricTestRunner.class)
public class VisitSectionsTest {
    /**
     * Both values must match the patient in the records request below; otherwise the loaded lists
     * would not hold the seeded visits.
     */
    private static final String BARCODE = "2000000000017", PHONE = "9001234567";

    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    private final Context app = ApplicationProvider.getApplicationContext();

    /**
     * Adds a half-hour visit for the test patient, a given number of days from the stub's today,
     * with one service row. State 0 ends up in waiting, 1 in upcoming and 3 in history. Returns
     * the stored visit, whose guid the assertions compare.
     */
    private ClinicState.Visit visit(int state, int dayOffset, String time) {
        ClinicState st = server.state();
        ClinicState.Visit v = new ClinicState.Visit();
        v.barcode = BARCODE;
        v.phone = PHONE;
        v.workerId = 2;
        v.doctorId = 1;
        v.branchId = 1;
        v.date = st.today().plusDays(dayOffset);
        v.start = LocalTime.parse(time);
        v.end = v.start.plusMinutes(30);
        v.state = state;
        v.services.add(st.serviceRow(st.service(1), 1, 1));
        return st.addVisit(v);
    }

    /**
     * Reduces records to their guids so the order of a whole list can be checked in one assertion.
     */
    private static List<String> guids(List<ReceptionRecord> records) {
        List<String> out = new ArrayList<>();
        for (ReceptionRecord r : records) out.add(r.internetEntryGUID);
        return out;
    }

    @Test
    public void visitsSortedIntoSectionsAndShownUnderTheirTitles() throws Exception {
        // The stub's two seeded visits act as the history's past rows; index 1 is the older one.
        ClinicState.Visit olderPast = server.state().visits.get(1), past = server.state().visits.get(0);
        // Day offsets fix the upcoming order: sooner at +3, cancelling at +5 and later at +9,
        // whatever order they were added in.
        ClinicState.Visit waiting = visit(0, 2, "10:00"), later = visit(1, 9, "12:00"), sooner = visit(1, 3, "09:00");
        // The cancelled visit lies in the future (+4) but still lands in history because of its
        // state.
        ClinicState.Visit cancelled = visit(3, 4, "11:00"), cancelling = visit(1, 5, "14:00");
        ActionsDBHelper actions = new ActionsDBHelper(app);
        PatientActionType cancel = PatientActionType.cancel_record_request;
        // An outgoing cancel_record_request bound to cancelling's guid is what marks that visit as
        // being cancelled; its row then gains a state text and loses the pay button.
        actions.writeAction(new ActionEntity(0, 1, cancel, cancel.getSimpleActionType(), "G-1", "{}", "2026-01-01",
                ActionsConverter.SourceType.Out.name(), true, cancelling.guid));

        ReceptionRecordsViewModel vm = new ReceptionRecordsViewModel();
        UserRecordsVMState state = new UserRecordsVMState();
        state.medorgId = server.state().clinicId;
        state.barcode = BARCODE;
        state.phone = PHONE;
        vm.setUserRecordsViewModelState(state);
        // Loading is asynchronous, so the loop below idles the main looper every 20 ms until the
        // LiveData holds a value or 5 seconds pass.
        vm.startRecordsLoading(app);
        for (long end = System.currentTimeMillis() + 5000; vm.getUserRecords().getValue() == null && System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
        UserRecords records = vm.getUserRecords().getValue();

        assertEquals(List.of(waiting.guid), guids(records.waiting));
        // Soonest first by date: +3, +5, +9.
        assertEquals("upcoming, soonest first", List.of(sooner.guid, cancelling.guid, later.guid), guids(records.approved));
        // Newest first: the cancelled visit at +4 comes before both past ones.
        assertEquals("past or cancelled, newest first", List.of(cancelled.guid, past.guid, olderPast.guid), guids(records.history));
        // Index 1 is cancelling, by the order checked just above.
        assertTrue(records.approved.get(1).processOfCancellation);
        assertFalse(records.approved.get(0).processOfCancellation);

        // the list: a title per section, then its rows; a tap gives the row's place in its section
        List<String> taps = new ArrayList<>();
        SectionedRecyclerViewAdapter adapter = new SectionedRecyclerViewAdapter();
        UserRecordsSection.OnRecordItemClickListener listener = new UserRecordsSection.OnRecordItemClickListener() {
            public void onWaitingViewClick(int position) { taps.add("waiting " + position); }
            public void onApprovedViewClick(int position) { taps.add("approved " + position); }
            public void onHistoryViewClick(int position) { taps.add("history " + position); }
            public void onDownloadAppConferenceClick() { }
            public void onConferenceClick(ReceptionRecord record) { }
            public void onPayClick(ReceptionRecord record, int sourceType) { taps.add("pay " + sourceType); }
        };
        adapter.addSection(new UserRecordsSection(app, "Ожидание подтверждения", records.waiting, false, false).setListener(listener));
        adapter.addSection(new UserRecordsSection(app, "Предстоящие посещения", records.approved, false, true).setListener(listener));
        adapter.addSection(new UserRecordsSection(app, "История", records.history, true, false).setListener(listener));
        // Three section titles plus one waiting row, three upcoming rows and three history rows
        // make ten positions.
        assertEquals(3 + 1 + 3 + 3, adapter.getItemCount());

        // Inflating the row layouts needs the app theme, so the parent gets it through a
        // ContextThemeWrapper.
        FrameLayout parent = new FrameLayout(new ContextThemeWrapper(app, R.style.AppTheme));
        List<String> shown = new ArrayList<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // Creates and binds each position the way a RecyclerView would, without one being laid
            // out.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
            android.widget.TextView title = holder.itemView.findViewById(R.id.tv_section_title);
            // Only title rows hold tv_section_title, so this check tells a title apart from a
            // visit row.
            if (title != null) {
                shown.add("# " + title.getText());
                continue;
            }
            android.widget.TextView date = holder.itemView.findViewById(R.id.tv_record_date);
            android.widget.TextView stateText = holder.itemView.findViewById(R.id.tv_record_state);
            // A row's state text is added only when visible, so plain upcoming rows show just
            // their date and time.
            shown.add(date.getText() + (stateText.getVisibility() == android.view.View.VISIBLE ? " " + stateText.getText() : ""));
            // Each tap reports the row's index within its own section, not its adapter position.
            holder.itemView.performClick();
            // The pay callback's second argument is 1 from the waiting row and 2 from upcoming
            // rows, as the expected taps show.
            if (holder.itemView.findViewById(R.id.btn_record_pay).getVisibility() == android.view.View.VISIBLE)
                holder.itemView.findViewById(R.id.btn_record_pay).performClick();
        }
        String cancelledAt = cancelled.date.format(ClinicState.RU) + " 11:00";
        assertEquals(List.of("# Ожидание подтверждения", waiting.date.format(ClinicState.RU) + " 10:00",
                "# Предстоящие посещения", sooner.date.format(ClinicState.RU) + " 09:00",
                cancelling.date.format(ClinicState.RU) + " 14:00 В процессе отмены", later.date.format(ClinicState.RU) + " 12:00",
                "# История", cancelledAt + " Отменена", past.date.format(ClinicState.RU) + " 10:00", olderPast.date.format(ClinicState.RU) + " 11:30"), shown);
        // unpaid visits to come can be paid (the one being cancelled not); history rows cannot
        assertEquals(List.of("waiting 0", "pay 1", "approved 0", "pay 2", "approved 1", "approved 2", "pay 2",
                "history 0", "history 1", "history 2"), taps);
    }
}
