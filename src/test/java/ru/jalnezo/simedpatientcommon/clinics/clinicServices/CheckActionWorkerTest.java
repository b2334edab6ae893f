/*
 * Runs single passes of CheckActionWorker's private check against the stub clinic. The setup
 * stores a patient linked to the clinic by barcode. The test then sends a visit cancel and two
 * document requests, and stores an action for a visit the clinic does not know. After one pass it
 * checks that answers change clinic and local state, that every handled or unknown action row is
 * gone, that broadcasts, a notification and saved documents appear, and that the UI callback runs
 * once. A second pass must find nothing to do.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.LocalTime;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.simedpatientcommon.core.OnSimpleProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.actions.ActionsConverter;
import ru.jalnezo.simedpatientcommon.core.actions.action.cancelRecord.CancelRecordRequestAction;
import ru.jalnezo.simedpatientcommon.core.actions.action.medicalData.GetMedicalDataRequestAction;
import ru.jalnezo.simedpatientcommon.core.actions.models.BaseActionRequestModel;
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientActionType;
import ru.jalnezo.simedpatientcommon.core.database.ActionsDBHelper;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.database.ReceptionRecordDocumentsDBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.ActionEntity;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.reception.ReceptionDocumentEntity;
import ru.jalnezo.stubs.clinicserver.ClinicState;

/**
 * The background check of the patient's actions (the body of CheckActionWorker's minute loop):
 * requests sent to the clinic, its answers processed and their rows dropped, the screens told.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckActionWorkerTest {
    private static final String BARCODE = "2000000000017", PHONE = "9001234567";

    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    private Application app;
    private DBHelper db;
    private BaseActionRequestModel base;
    private CheckActionWorker worker;
    /**
     * Counts the worker's UI-update callbacks, so the test can check they come once per pass that
     * has work.
     */
    private final AtomicInteger updates = new AtomicInteger();

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        db = new DBHelper(app);
        // The clinic link holds the barcode, so the worker and the actions below can find the
        // patient in the clinic.
        UserDataModel patient = db.AddPatient(new UserDataModel(0, PHONE, "Иван", "Петров", "Сергеевич", "1985-04-12", "M", true, true, 0));
        db.AddPatientInClinic(patient.PatientId, server.state().clinicId, BARCODE, true);
        base = new BaseActionRequestModel(server.state().clinicId, BARCODE, PHONE);
        worker = new CheckActionWorker(app);
        worker.setUpdateUI(updates::incrementAndGet);
    }

    /** One pass of the worker's loop. */
    private void check() throws Exception {
        // Runs the worker's private check directly, once, in place of waiting for its own loop.
        Method pass = CheckActionWorker.class.getDeclaredMethod("onUpdateAction");
        pass.setAccessible(true);
        pass.invoke(worker);
    }

    /**
     * Runs a request action and returns the action row it stored, taken from its listener. Only
     * the two action types cast below are handled.
     */
    private ActionEntity send(Runnable action) throws Exception {
        AtomicReference<ActionEntity> sent = new AtomicReference<>();
        OnSimpleProcessingChangesListener<ActionEntity> listener = new OnSimpleProcessingChangesListener<ActionEntity>() {
            @Override
            public void onPostExecute(ActionEntity result) {
                sent.set(result);
            }
        };
        if (action instanceof CancelRecordRequestAction) ((CancelRecordRequestAction) action).setlistener(listener);
        else ((GetMedicalDataRequestAction) action).setlistener(listener);
        action.run();
        assertNotNull("sent", sent.get());
        return sent.get();
    }

    /**
     * Searches the broadcasts Robolectric recorded for the app.
     */
    private boolean broadcast(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (action.equals(intent.getAction())) return true;
        return false;
    }

    @Test
    public void answersProcessedTheirRowsDroppedUnknownOnesForgotten() throws Exception {
        ClinicState st = server.state();
        ClinicState.Visit soon = new ClinicState.Visit();
        soon.barcode = BARCODE;
        soon.phone = PHONE;
        soon.workerId = 2;
        soon.doctorId = 1;
        soon.branchId = 1;
        soon.date = st.today().plusDays(3);
        soon.start = LocalTime.of(10, 0);
        soon.end = LocalTime.of(10, 30);
        soon.state = 1;
        st.addVisit(soon);
        // The cancel row is bound to the visit's guid, as the next assertion checks.
        ActionEntity cancel = send(new CancelRecordRequestAction(app, base, soon.guid));
        assertEquals(soon.guid, cancel.objectID);

        // This seeded visit has two documents on the stub, so its document request should save
        // both.
        ClinicState.Visit past = server.state().visits.get(1); // two documents
        ActionsDBHelper actions = new ActionsDBHelper(db);
        int clinicPatientId = db.ReadClinic_Patient(base.medorgId, BARCODE).Id;
        PatientActionType lost = PatientActionType.cancel_record_request;
        // An outgoing cancel for a guid the clinic does not know; the pass must drop it.
        actions.writeAction(new ActionEntity(0, clinicPatientId, lost, lost.getSimpleActionType(), "LOST", "{}", "2026-01-01",
                ActionsConverter.SourceType.Out.name(), true, "unknown-visit"));
        ActionEntity docs = send(new GetMedicalDataRequestAction(app, base, past.guid));
        ClinicState.Visit upcoming = server.state().visits.get(0);
        // Moving the visit to tomorrow means the clinic has no documents for it yet, so the pass
        // should add a notification in place of saving files.
        upcoming.date = server.state().today().plusDays(1); // moved to tomorrow: no documents yet
        ActionEntity early = send(new GetMedicalDataRequestAction(app, base, upcoming.guid));

        // Counts the sent cancel and the unknown one; the document requests are of another type.
        assertEquals(2, actions.readUnfinishedActions(PatientActionType.cancel_record_request, PatientActionType.cancel_record_response).size());
        assertEquals("the clinic has not answered yet", 1, soon.state);

        check();
        // The pass sent the cancel, so the clinic now holds the visit in state 3.
        assertEquals(3, soon.state);
        assertTrue("answer processed, then its rows dropped", actions.readActionsAt(cancel.guid).isEmpty());
        assertTrue(broadcast("ru.jalnezo.reception_record"));
        assertTrue(actions.readActionsAt("LOST").isEmpty());
        // The early document request is dropped once answered, and the notice below tells the
        // patient.
        assertTrue(actions.readActionsAt(early.guid).isEmpty());
        List<NotificationApp> notices = db.ReadNotifications(base.medorgId);
        assertEquals(1, notices.size());
        assertTrue(notices.get(0).content.contains("Документы по приёму ещё не готовы"));

        List<ReceptionDocumentEntity> saved = new ReceptionRecordDocumentsDBHelper(app).readSavedDocumentsAtReceptionRecordGUID(past.guid);
        assertEquals(2, saved.size());
        assertEquals("Протокол приёма", saved.get(0).title);
        // The stored hash must equal the MD5 of the file saved on disk.
        assertEquals(ClinicState.md5(java.nio.file.Files.readAllBytes(new java.io.File(saved.get(1).documentPath).toPath())), saved.get(1).hash);
        assertTrue(actions.readActionsAt(docs.guid).isEmpty());
        assertTrue(broadcast("ru.jalnezo.reception_record_documents"));
        // All answers of one pass lead to a single UI update.
        assertEquals(1, updates.get());
        // Every row is gone, so this pass must leave the count at 1.
        check(); // nothing left to ask
        assertEquals(1, updates.get());
    }
}
