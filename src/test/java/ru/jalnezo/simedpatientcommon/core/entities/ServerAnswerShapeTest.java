package ru.jalnezo.simedpatientcommon.core.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.Arrays;

/**
 * The JSON the clinic server sends, read with the app's models (Gson, field names as spelled).
 */
public class ServerAnswerShapeTest {
    private final Gson gson = new Gson();

    @Test
    public void workersListAnswer() {
        String json = "{\"workers\":[{\"workerId\":12,\"medorgId\":1,\"surname\":\"Иванова\",\"name\":\"Анна\","
                + "\"patronimic\":\"Петровна\",\"specialization\":\"Терапевт\",\"workWithAdult\":true,"
                + "\"recordPrepaidOnly\":false,\"branchIDs\":[1,2],"
                + "\"doctors\":[{\"id\":3,\"name\":\"Терапия\",\"recordWithoutTime\":true}]}]}";

        WorkerDataModel worker = gson.fromJson(json, WorkerDataModel.WorkerListModel.class).workers.get(0);

        assertEquals(12, worker.workerId);
        assertEquals("Иванова Анна Петровна", worker.GetFIO());
        assertTrue(worker.workWithAdult);
        assertFalse(worker.recordPrepaidOnly);
        assertEquals(Arrays.asList(1, 2), worker.branchIDs);
        assertEquals(new DoctorModel(3, "Терапия", true), worker.doctors.get(0));
    }

    @Test
    public void settingsAnswer() {
        String json = "{\"medorgId\":1,\"options\":[{\"name\":\"PhoneValidationMode\",\"value\":\"2\"},"
                + "{\"name\":\"AllowOnlinePayment\",\"value\":\"false\"}]}";

        SettingsResponse settings = gson.fromJson(json, SettingsResponse.class);

        assertEquals(1, settings.medorgId);
        assertEquals(2, settings.options.size());
        assertEquals("PhoneValidationMode", settings.options.get(0).name);
        assertEquals("2", settings.options.get(0).value);
    }
}
