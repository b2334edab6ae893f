package ru.jalnezo.simedpatientcommon.core.businessLogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.simedpatientcommon.core.OnSimpleProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.database.SettingsDBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.BranchDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicDataModel;

/**
 * Данные старта (заставка): клиника с филиалами и настройки клиники попадают с сервера в БД.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDataLoadingTest {
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    private final Context app = ApplicationProvider.getApplicationContext();

    //Результат CheckActuality: "post", "error" или "cancel"
    private String checkActuality() throws InterruptedException {
        AtomicReference<String> outcome = new AtomicReference<>();
        ClinicDataManager.getInstance(app).SetOnAsynchronousProcessingChangesListener(new OnSimpleProcessingChangesListener<Object>() {
            @Override public void onPostExecute(Object result) { outcome.set("post"); }
            @Override public void onError(Exception ex) { outcome.set("error"); }
            @Override public void onCancelled() { outcome.set("cancel"); }
        }).CheckActuality();
        for (long deadline = System.currentTimeMillis() + 15000; outcome.get() == null && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome.get();
    }

    @Test
    public void checkActualityStoresClinicWithBranchesAndItsSettings() throws Exception {
        CountDownLatch settingsSaved = new CountDownLatch(1);
        SettingsManager.addListener(settingsSaved::countDown);
        assertEquals("post", checkActuality());
        assertTrue(settingsSaved.await(15, TimeUnit.SECONDS));

        ClinicDataModel clinic = new DBHelper(app).ReadClinic(server.state().clinicId);
        assertNotNull(clinic);
        assertEquals(server.state().clinic.get("Name").getAsString(), clinic.Name);
        List<BranchDataModel> branches = new DBHelper(app).ReadClinicBranches(clinic.ClinicId);
        assertEquals(server.state().branches.size(), branches.size());
        JsonObject first = server.state().branches.get(0).getAsJsonObject();
        assertEquals(first.get("address").getAsString(),
                ClinicDataManager.getInstance(app).getLocalClinic(clinic.ClinicId).getLocalBranchAt(first.get("branchId").getAsInt()).address);
        assertEquals(server.state().options.size(), new SettingsDBHelper(app).readClinicSettings(clinic.ClinicId).size());
    }

    @Test
    public void deadServerReportsErrorSoTheSplashMovesOn() throws Exception {
        server.server().stop();
        assertEquals("error", checkActuality());
    }

    @Test
    public void settingsOfStoredClinicsAreSaved() throws Exception {
        ClinicDataModel clinic = new ClinicDataModel();
        clinic.ClinicId = server.state().clinicId;
        clinic.Name = "Клиника";
        DBHelper db = new DBHelper(app);
        db.AddClinic(clinic);
        db.close();
        CountDownLatch saved = new CountDownLatch(1);
        SettingsManager.addListener(saved::countDown);

        SettingsManager.loadingSettingsAndSaveInDb(app);

        assertTrue(saved.await(15, TimeUnit.SECONDS));
        assertEquals(Integer.parseInt(server.state().options.get("PhoneValidationMode")),
                SettingsManager.getIntOption(app, clinic.ClinicId, SettingsManager.SettingType.PhoneValidationMode.name(), -1));
        assertEquals(server.state().options.size(), new SettingsDBHelper(app).readClinicSettings(clinic.ClinicId).size());
    }
}
