/*
 * Exercises ActionsDBHelper on a fresh Robolectric database. It writes five actions for
 * clinic-patient ids 1 and 2, reads one back, checks which requests count as unfinished, then
 * deletes one by GUID. A request counts as finished here when a response with the same GUID is
 * stored, as with C.
 */
package ru.jalnezo.simedpatientcommon.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.core.actions.models.PatientActionType;
import ru.jalnezo.simedpatientcommon.core.entities.ActionEntity;

@RunWith(RobolectricTestRunner.class)
public class ActionsDBHelperTest {

    private static ActionEntity action(int clinicPatientId, PatientActionType type, String guid, String objectId) {
        // Every test action is outgoing, pushed, with "{}" as its parameters and a fixed date;
        // only patient, type, GUID and object id vary.
        return new ActionEntity(0, clinicPatientId, type, type.getSimpleActionType(), guid, "{}", "2024-01-01", "Out", true, objectId);
    }

    private static List<String> guids(List<ActionEntity> actions) {
        List<String> result = new ArrayList<>();
        // Each action becomes "guid:type", which makes the list comparisons below readable in
        // failure messages.
        for (ActionEntity a : actions) result.add(a.guid + ":" + a.actionType);
        return result;
    }

    @Test
    public void writesReadsUnfinishedAndDeletesByGuid() {
        ActionsDBHelper db = new ActionsDBHelper(new DBHelper(ApplicationProvider.getApplicationContext()));
        db.writeAction(action(1, PatientActionType.cancel_record_request, "A", "rec-A"));
        db.writeAction(action(1, PatientActionType.get_medical_data_request, "B", "rec-B"));
        db.writeAction(action(1, PatientActionType.cancel_record_request, "C", "rec-C"));
        db.writeAction(action(1, PatientActionType.cancel_record_response, "C", "rec-C"));
        db.writeAction(action(2, PatientActionType.cancel_record_request, "D", "rec-D"));

        // One action is stored under A, so get(0) reads it back.
        ActionEntity read = db.readActionsAt("A").get(0);
        assertEquals(PatientActionType.cancel_record_request, read.actionType);
        assertEquals("rec-A", read.objectID);
        assertTrue(read.pushed);

        // C has its answer; D belongs to another patient
        assertEquals(List.of("A:cancel_record_request", "B:get_medical_data_request"), guids(db.readAllUnfinishedActions(1)));
        // This read takes a request type and its response type and spans all patients, so D, which
        // belongs to patient 2, is included.
        assertEquals(List.of("A:cancel_record_request", "D:cancel_record_request"),
                guids(db.readUnfinishedActions(PatientActionType.cancel_record_request, PatientActionType.cancel_record_response)));

        // Deleting by GUID removes every action stored under A.
        db.deleteActionsAtGUID("A");
        assertTrue(db.readActionsAt("A").isEmpty());
        // With A gone, only B remains unfinished for patient 1.
        assertEquals(List.of("B:get_medical_data_request"), guids(db.readAllUnfinishedActions(1)));
    }
}
