/*
 * Seeds the database with a clinic and four patients and sends authorization requests for three of
 * them through ClinicAuthorizer to the stub server, storing a record for each. It then starts
 * AuthorizationCheckerService with the start intent of one request and polls the stored records
 * until each outcome appears. The server's authDelaySeconds, set around each request, decides
 * which answers are ready at once. Later, moving every pending answer's readyAt to the server's
 * current time releases the held one.
 */
package ru.jalnezo.simedpatientcommon.authorization.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.gorizont.testing.SignedIn;
import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.clinics.authentication.ClinicAuthenticationPresenter;
import ru.jalnezo.simedpatientcommon.core.OnSimpleProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.AuthenticationDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.RegistrationRequestModel;
import ru.jalnezo.simedpatientcommon.core.entities.RegistrationResponseModel;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

/**
 * AuthorizationCheckerService against the clinic server: a 401 ("not ready yet") keeps the record
 * pending and polling goes on; a processed, approved answer links the patient to the clinic with
 * the card's barcode; a processed refusal finishes the record with the clinic's reason.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationCheckerServiceTest {
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Field initializers run in order, so the context above is already set when the clinic id is
     * read from the app's XML.
     */
    private final int clinicId = DataPathDefault.clinicIdLoadFromXml(context);
    private final DBHelper db = new DBHelper(context);

    @Test
    public void answersOfTheClinicDecideEachRecord() throws Exception {
        SignedIn.newProcess();
        ClinicDataModel clinic = new ClinicDataModel();
        clinic.ClinicId = clinicId;
        clinic.Name = "Горизонт";
        db.AddClinic(clinic);
        patient("Петров", "Иван", "1985-04-12");
        int known = patient("Петрова", "Анна", "2012-09-03");
        int unknown = patient("Сидоров", "Пётр", "1990-01-01");
        int waiting = patient("Петров", "Олег", "1960-06-06");
        UserDataManager.getInstance(context).LoadFromDB();

        // The large delay is set only for the waiting patient's request and is reset before the
        // other two, whose answers are therefore ready at once.
        server.state().authDelaySeconds = 3600;
        Intent intent = request(waiting);
        server.state().authDelaySeconds = 0;
        request(known);
        request(unknown);

        // Only the waiting patient's intent starts the service. The known and unknown records must
        // still reach their outcomes, so the service checks more than the record it was started
        // for.
        intent.putExtra("ACTION_DELAY", "300");
        ServiceController<AuthorizationCheckerService> service =
                Robolectric.buildService(AuthorizationCheckerService.class, intent).create().startCommand(0, 1);
        try {
            waitUntil(() -> record(known).isFinished && record(unknown).isFinished);
            assertTrue(record(known).isSuccess);
            // An approved answer stores the card's barcode for that patient and clinic.
            assertEquals("2000000000024", UserDataManager.getInstance(context).getBarcodeObserver(clinicId, known));
            assertFalse(record(unknown).isSuccess);
            assertTrue(record(unknown).message.startsWith("Авторизация отклонена клиникой"));
            // A refused patient gets an empty barcode.
            assertEquals("", UserDataManager.getInstance(context).getBarcodeObserver(clinicId, unknown));
            assertFalse(record(waiting).isFinished);
            assertTrue(TextUtils.isEmpty(record(waiting).message));

            // the clinic processes the waiting request: the next polls pick it up
            server.state().auths.values().forEach(a -> a.readyAt = server.state().now());
            waitUntil(() -> record(waiting).isFinished);
            assertFalse(record(waiting).isSuccess);
            assertTrue(record(waiting).message.contains("не найден"));
        } finally {
            // Destroyed in finally so the service stops even when an assertion fails.
            service.destroy();
        }
    }

    private int patient(String surname, String name, String birthdate) {
        // Adds a patient with a fixed phone and sex "M" and returns the new PatientId.
        return db.AddPatient(new UserDataModel(0, "9001234567", name, surname, "", birthdate, "M", true, false, 0)).PatientId;
    }

    /** What the authorization sheet does: the request, its record, the checker's start data. */
    private Intent request(int patientId) throws Exception {
        RegistrationRequestModel model = ClinicAuthenticationPresenter.getRegistrationRequestModel(context, clinicId, patientId);
        RegistrationResponseModel[] answer = new RegistrationResponseModel[1];
        // The answer arrives through a callback, so it is stored in a one-element array and waited
        // for below.
        new ClinicAuthorizer(context).startUserAuthorization(model, new OnSimpleProcessingChangesListener<RegistrationResponseModel>() {
            @Override
            public void onPostExecute(RegistrationResponseModel response) {
                answer[0] = response;
            }
        });
        waitUntil(() -> answer[0] != null);
        // The stored record is keyed by the ActionGUID from the server's answer.
        AuthorizationDBInteractor.addNewAuthenticationInformation(context, "test", answer[0].ActionGUID, patientId, clinicId, model.Patient.Phone);
        Map<String, String> data = new HashMap<>(AuthorizationHttpInteractor.getServiceCheckerInitializationData(context, model, answer[0]));
        Intent intent = new Intent(context, AuthorizationCheckerService.class);
        // Every start value becomes a string extra on the intent.
        for (Map.Entry<String, String> e : data.entrySet()) intent.putExtra(e.getKey(), e.getValue());
        // resolveService returns null when the manifest does not declare the service.
        assertNotNull("the service is declared in the manifest", context.getPackageManager().resolveService(intent, 0));
        return intent;
    }

    private AuthenticationDataModel record(int patientId) {
        // Returns the first record for the patient. The AssertionError is an Error, not an
        // Exception, so it escapes waitUntil at once instead of being retried.
        for (AuthenticationDataModel m : db.ReadAllAuthenticationData()) if (m.patientId == patientId) return m;
        throw new AssertionError("no record of patient " + patientId);
    }

    private interface Condition {
        boolean met() throws Exception;
    }

    /**
     * Polls every 20 ms for up to 15 seconds. The main looper is idled before each check so posted
     * callbacks run first; after the deadline it fails.
     */
    private static void waitUntil(Condition c) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (c.met()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
