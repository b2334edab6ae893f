/*
 * Round-trips entities through DBHelper and SettingsDBHelper on the Robolectric application
 * database. It covers a clinic with branches, a patient linked to a clinic card, one clinic
 * setting, and a worker linked to doctors and a branch. Each test opens its own helper in @Before
 * and closes it in @After.
 */
package ru.jalnezo.simedpatientcommon.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.jalnezo.simedpatientcommon.core.entities.BranchDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel;
import ru.jalnezo.simedpatientcommon.core.entities.MobileSetting;
import ru.jalnezo.simedpatientcommon.core.entities.MobileSettingsEntity;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private DBHelper db;

    @Before
    public void open() {
        // A new helper on the test's application context; each test starts from an empty database.
        db = new DBHelper(ApplicationProvider.getApplicationContext());
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Every branch gets the same fixed coordinates, so reads can be compared to known numbers.
     */
    private static BranchDataModel branch(int id, int clinicId, String address) {
        BranchDataModel branch = new BranchDataModel();
        branch.branchId = id;
        branch.medorgId = clinicId;
        branch.name = "Филиал " + id;
        branch.address = address;
        branch.latitude = 55.75;
        branch.longitude = 37.61;
        return branch;
    }

    @Test
    public void clinicWithBranches() {
        ClinicDataModel clinic = new ClinicDataModel();
        clinic.ClinicId = 1;
        clinic.Name = "Горизонт";
        clinic.IsAvailableInetReception = true;
        clinic.setClinicDescription("Многопрофильная клиника");
        clinic.Branches = Arrays.asList(branch(1, 1, "ул. Ленина, 1"), branch(2, 1, "пр. Мира, 5"));
        // AddClinic also stores the clinic's branches, as the branch reads below show.
        db.AddClinic(clinic);

        ClinicDataModel stored = db.ReadClinic(1);
        assertEquals("Горизонт", stored.Name);
        assertTrue(stored.IsAvailableInetReception);
        assertEquals("Многопрофильная клиника", stored.getClinicDescription());
        List<BranchDataModel> branches = db.ReadClinicBranches(1);
        assertEquals(2, branches.size());
        assertEquals("пр. Мира, 5", db.ReadClinicBranch(1, 2).address);
        // The double is compared within 1e-9, since it is stored and read back as a floating-point
        // number.
        assertEquals(55.75, db.ReadClinicBranch(1, 2).latitude, 1e-9);

        clinic.Name = "Горизонт+";
        clinic.Branches = Collections.singletonList(branch(3, 1, "ул. Новая, 3"));
        // After the edit the clinic is expected to have 3 branches: the two already stored are
        // kept and branch 3 is added, not replaced.
        db.EditClinic(clinic);
        assertEquals("Горизонт+", db.ReadClinic(1).Name);
        assertEquals(3, db.ReadClinicBranches(1).size());
    }

    @Test
    public void patientLinkedToClinic() {
        UserDataModel patient = new UserDataModel(0, "+79001234567", "Анна", "Иванова", "Петровна",
                "1990-05-01", "Ж", true, false, 0);
        int id = db.AddPatient(patient).PatientId;
        // Links the patient to clinic 1 under card CARD-1.
        db.AddPatientInClinic(id, 1, "CARD-1", true);

        UserDataModel stored = db.ReadPatient(id);
        assertEquals("+79001234567", stored.Phone);
        assertEquals("Иванова", stored.Surname);
        assertTrue(stored.isPhoneConfirmed());
        assertTrue(stored.isLastSelected());
        // The link can be found by clinic id and barcode, and it points back to the patient's id.
        assertEquals("CARD-1", db.ReadClinic_Patient(1, "CARD-1").Barcode);
        assertEquals(id, db.ReadClinic_Patient(1, "CARD-1").PatientId);
    }

    @Test
    public void clinicSettings() {
        Context context = ApplicationProvider.getApplicationContext();
        SettingsDBHelper settings = new SettingsDBHelper(context);
        MobileSetting option = new MobileSetting();
        option.name = "PhoneValidationMode";
        option.value = "1";
        // Writing and then updating the same name for clinic 1 must leave one row holding the
        // newer value.
        settings.writeSetting(option, 1, false);
        option.value = "2";
        settings.updateSetting(option, 1, false);

        List<MobileSettingsEntity> stored = settings.readClinicSettings(1);
        assertEquals(1, stored.size());
        assertEquals("2", settings.readClinicSettingsAtName(1, "PhoneValidationMode").value);
        // Settings are kept per clinic, so clinic 2 has none.
        assertTrue(settings.readClinicSettings(2).isEmpty());
    }

    @Test
    public void workerWithDoctorsAndBranches() {
        // Two doctors are stored first so the worker's doctor links below resolve to them.
        db.addDoctor(new DoctorModel(3, "Терапия", false));
        db.addDoctor(new DoctorModel(4, "УЗИ", true));
        WorkerDataModel worker = new WorkerDataModel();
        worker.workerId = 12;
        worker.medorgId = 1;
        worker.surname = "Иванова";
        worker.name = "Анна";
        worker.description = "Врач высшей категории";
        worker.specialization = "Терапевт";
        worker.qualification = "Высшая";
        worker.services = "Приём терапевта";
        worker.workWithAdult = true;
        db.addWorker(worker);
        db.addWorkerDoctor(12, 3);
        db.addWorkerDoctor(12, 4);
        db.addWorkerBranch(12, 2);

        WorkerDataModel stored = db.findWorker(12).get(0);
        assertEquals("Иванова", stored.surname);
        assertTrue(stored.workWithAdult);
        assertFalse(stored.recordPrepaidOnly);
        // DoctorModel equality is used here, and the doctors are expected in the order they were
        // linked.
        assertEquals(Arrays.asList(new DoctorModel(3, "Терапия", false), new DoctorModel(4, "УЗИ", true)), db.getWorkerDoctor(12));
        // The helper returns one entry for branch 2, whose branchIDs list holds 2; branch 1 has no
        // worker linked.
        assertEquals(1, db.getWorkerBranchForBranch(2).size());
        assertEquals(Collections.singletonList(2), db.getWorkerBranchForBranch(2).get(0).branchIDs);
        assertTrue(db.getWorkerBranchForBranch(1).isEmpty());
    }
}
