/*
 * Feeds cancel_record_response answers through ActionsRepositoryManager.processingServerAction
 * against a real Robolectric database. setUp stores one patient linked to clinic 1 with card BC-1,
 * plus one outgoing cancel_record_request with GUID G-1 for record rec-1. Each test sends one
 * answer and checks the stored actions, the notifications and the reception_record broadcast. The
 * request model carries the clinic, barcode and phone of that stored patient.
 */
package ru.jalnezo.simedpatientcommon.core.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.actions.models.CheckActionsRequest;
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientActionType;
import ru.jalnezo.simedpatientcommon.core.actions.models.ServerActionModel;
import ru.jalnezo.simedpatientcommon.core.database.ActionsDBHelper;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.ActionEntity;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

/**
 * Ответ сервера типа 6 (cancel_record_response) проходит ActionFactory и CancelRecordResponseAction.
 */
@RunWith(RobolectricTestRunner.class)
public class CancelRecordAnswerProcessingTest {
    /**
     * The clinic id used for the patient link, the request and the notification reads.
     */
    private static final int CLINIC = 1;
    private Application app;
    private DBHelper db;
    private ActionsDBHelper actions;
    private CheckActionsRequest request;

    @Before
    public void setUp() {
        // The Robolectric application context; each test gets its own, so the database starts out
        // empty.
        app = ApplicationProvider.getApplicationContext();
        db = new DBHelper(app);
        // AddPatient returns the model with its generated PatientId, which the clinic link needs.
        UserDataModel patient = db.AddPatient(new UserDataModel(0, "79990000000", "Иван", "Петров", "Сергеевич", "01.01.1990", "М", true, true, 0));
        db.AddPatientInClinic(patient.PatientId, CLINIC, "BC-1", true);
        // The clinic-patient link id, which stored actions refer to.
        int clinicPatientId = db.ReadClinic_Patient(CLINIC, "BC-1").Id;
        actions = new ActionsDBHelper(db);
        // Stored as outgoing with GUID G-1 and object id rec-1; answers are matched to it by that
        // GUID.
        PatientActionType type = PatientActionType.cancel_record_request;
        actions.writeAction(new ActionEntity(0, clinicPatientId, type, type.getSimpleActionType(), "G-1", "{}", "2024-01-01",
                ActionsConverter.SourceType.Out.name(), true, "rec-1"));
        request = new CheckActionsRequest();
        request.medorgId = CLINIC;
        request.barcode = "BC-1";
        request.phone = "79990000000";
    }

    private void answer(String params) {
        // Most tests answer the request stored in setUp, whose GUID is G-1.
        answer("G-1", params);
    }

    private void answer(String actionGUID, String params) {
        ServerActionModel answer = new ServerActionModel();
        answer.ActionGUID = actionGUID;
        // The answer type is given as the response type's numeric code, as the server sends it.
        answer.actionType = PatientActionType.cancel_record_response.getPatientActionTypeCode();
        answer.params = params;
        // The tests assert right after this call, so processing is expected to finish before it
        // returns.
        ActionsRepositoryManager.processingServerAction(app, answer, request);
    }

    private boolean recordsBroadcastSent() {
        // Scans every broadcast sent so far in the test for the records action.
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if ("ru.jalnezo.reception_record".equals(intent.getAction())) return true;
        return false;
    }

    @Test
    public void refusalDropsTheRequestAndNotifies() {
        // A refusal carries success false, the server's error text and the record guid.
        answer("{\"success\":false,\"error\":\"Приём уже начался\",\"guid\":\"rec-1\"}");

        // After a refusal no action with GUID G-1 is left.
        assertTrue(actions.readActionsAt("G-1").isEmpty());
        List<NotificationApp> notifications = db.ReadNotifications(CLINIC);
        assertEquals(1, notifications.size());
        // The single notification must carry the server's error text.
        assertTrue(notifications.get(0).content.contains("Приём уже начался"));
        assertTrue(recordsBroadcastSent());
    }

    @Test
    public void answerToARequestNotMadeHereIsIgnored() {
        // An answer for an unknown GUID, G-X, must create no notification and must leave G-1's
        // request in place.
        answer("G-X", "{\"success\":false,\"error\":\"Приём уже начался\",\"guid\":\"rec-2\"}");

        assertTrue(db.ReadNotifications(CLINIC).isEmpty());
        assertEquals(1, actions.readActionsAt("G-1").size());
    }

    @Test
    public void successFinishesTheRequest() {
        answer("{\"success\":true,\"guid\":\"rec-1\"}");

        // Only one action stays under G-1: the incoming response, which replaces the request.
        List<ActionEntity> stored = actions.readActionsAt("G-1");
        assertEquals(1, stored.size());
        assertEquals(PatientActionType.cancel_record_response, stored.get(0).actionType);
        assertEquals(ActionsConverter.SourceType.In.name(), stored.get(0).sourceType);
        assertEquals("rec-1", stored.get(0).objectID);
        // No request of this pair remains without a response.
        assertTrue(actions.readUnfinishedActions(PatientActionType.cancel_record_request, PatientActionType.cancel_record_response).isEmpty());
        assertTrue(db.ReadNotifications(CLINIC).isEmpty());
        assertTrue(recordsBroadcastSent());
    }
}
