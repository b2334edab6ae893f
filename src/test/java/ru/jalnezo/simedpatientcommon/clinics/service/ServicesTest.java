/*
 * Walks the signed-in app from the branch home's services button through the list of specialities
 * to the priced services of the cardiologist. From there it opens one service and books with it,
 * checking the preset handed to the booking view model. A second test types queries into the
 * speciality search and checks which specialities remain. open() and shown() read rows through the
 * Screens helpers; shown() lower-cases them so they can be compared whatever highlighting the
 * search applies.
 */
package ru.jalnezo.simedpatientcommon.clinics.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.gorizont.testing.Screens;
import ru.jalnezo.gorizont.testing.SignedIn;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.AndromedaServicesFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicServices.ClinicServiceFragment;
import ru.jalnezo.simedpatientcommon.profile.newProfile.SelectUserFragment;

/** Specialities → the services of one with prices → one service → booking with it. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * A fresh stub server per test; its services and prices are used to build the expected rows.
     */
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    /** From the branch home's "Услуги и цены", once the specialities are shown. */
    private ClinicDoctorsFragment open(SignedIn app) {
        // The button lives in the gorizont module's branch home layout, hence that module's R
        // class.
        app.activity.findViewById(ru.jalnezo.gorizont.R.id.andromeda_branch_btn_services).performClick();
        ClinicDoctorsFragment screen = Screens.waitTop(app.activity, ClinicDoctorsFragment.class, 3000);
        // The seeded server has four specialities; the result is ignored, so callers assert on
        // shown() themselves.
        Screens.waitFor(() -> shown(screen).size() == 4, 8000);
        return screen;
    }

    private static RecyclerView list(ClinicDoctorsFragment screen) {
        // Both tests read the speciality rows from this RecyclerView.
        return screen.getView().findViewById(R.id.andromeda_doctors_rv);
    }

    /** The specialities listed (lower case: the search highlights the matched part in capitals). */
    private static List<String> shown(ClinicDoctorsFragment screen) {
        List<String> out = new ArrayList<>();
        RecyclerView list = list(screen);
        // The adapter is checked again on every pass, so a list with no adapter yet just yields an
        // empty result.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            android.view.View row = Screens.row(list, i);
            // A null row ends the read early; callers that wait on shown() simply try again.
            if (row == null) break; // the list is changing right now
            // Lower-casing makes the comparison independent of the search highlight in capitals.
            out.add(((TextView) row.findViewById(R.id.comm_doctoritem_tv_text)).getText().toString().toLowerCase());
        }
        return out;
    }

    @Test
    public void specialityServicesWithPricesAndRecordOfOneStartsBookingWithIt() {
        SignedIn app = SignedIn.start(server);
        ClinicDoctorsFragment specialities = open(app);
        // indexOf returns -1 if "кардиолог" is missing, and the row lookup below then fails.
        int cardiologist = shown(specialities).indexOf("кардиолог");
        // The click goes to the row's layout_click child rather than to the row itself.
        Screens.row(list(specialities), cardiologist).findViewById(R.id.layout_click).performClick();

        AndromedaServicesFragment services = Screens.waitTop(app.activity, AndromedaServicesFragment.class, 3000);
        RecyclerView rows = services.getView().findViewById(R.id.comm_doctors_rv);
        List<String> expected = new ArrayList<>();
        for (JsonElement e : server.state().services) {
            JsonObject s = e.getAsJsonObject();
            // price(s, 3) is null for a service without a price for 3, the cardiologist's id, as
            // the preset's doctorId of 3 confirms below; those services are left out.
            Double price = server.state().price(s, 3);
            // The row format ends with " | " and prints the price through Double's toString, e.g.
            // 900.0.
            if (price != null) expected.add(s.get("name").getAsString() + " | " + s.get("code").getAsString() + " | Стоимость " + price + " ₽ | ");
        }
        // The sort covers the whole row string, so the rows are ordered by service name first.
        Collections.sort(expected);
        Screens.waitFor(() -> rows.getAdapter().getItemCount() == expected.size(), 5000);
        // Rows are joined with "\n" and end with one, so the expected text needs a trailing
        // newline.
        assertEquals(String.join("\n", expected) + "\n", Screens.rows(rows));

        // ECG is assumed to be in one of the first two rows; this picks row 0 if it starts with
        // "ЭКГ", otherwise row 1.
        int ecg = Screens.rows(rows).split("\n")[0].startsWith("ЭКГ") ? 0 : 1;
        Screens.row(rows, ecg).performClick();
        ClinicServiceFragment service = Screens.waitTop(app.activity, ClinicServiceFragment.class, 3000);
        assertTrue(Screens.texts(service.getView()).contains("ЭКГ с расшифровкой | A05.10.006 | Стоимость 900.0 ₽"));
        service.getView().findViewById(R.id.comm_service_btn_record).performClick();
        // Booking asks which patient to book for; the helper picks the first one offered.
        Screens.pickFirstPatient(app.activity);
        // Done once neither the service screen nor the patient picker is on top.
        assertTrue(Screens.waitFor(() -> {
            Fragment top = Screens.top(app.activity);
            return !(top instanceof ClinicServiceFragment || top instanceof SelectUserFragment);
        }, 3000));
        ReceptionRecordViewModel.PredefinedValues preset = new ViewModelProvider(app.activity).get(ReceptionRecordViewModel.class).getPredefinedValues();
        // The preset holds only the chosen service 4 and the cardiologist's id 3.
        assertEquals(Collections.singletonList(4), preset.services);
        assertEquals(3, preset.doctorId);
        assertNotNull(Screens.top(app.activity).getView());
    }

    /** The search keeps the specialities whose name or one of whose services contains the text; empty shows all. */
    @Test
    public void searchNarrowsSpecialitiesByNameOrService() {
        SignedIn app = SignedIn.start(server);
        ClinicDoctorsFragment screen = open(app);
        // The expected full list, in the order the screen shows it.
        List<String> all = Arrays.asList("кардиолог", "невролог", "сдача анализов", "терапевт");
        assertEquals(all, shown(screen));
        EditText search = screen.getView().findViewById(R.id.andromeda_doctors_et_search);
        // Each case is the query followed by the specialities expected to remain: "экг" matches a
        // cardiologist service, "ТЕРА" shows that matching ignores case, "крови" matches a
        // service, "лог" matches two names, "рентген" matches none.
        String[][] cases = {{"экг", "кардиолог"}, {"ТЕРА", "терапевт"}, {"крови", "сдача анализов"}, {"лог", "кардиолог", "невролог"},
                {"рентген"}, {""}};
        for (String[] c : cases) {
            search.setText(c[0]);
            // An empty query must bring back the full list.
            List<String> want = c[0].isEmpty() ? all : Arrays.asList(c).subList(1, c.length);
            // Wait first, then assert with the query as the message so a failure names the case.
            Screens.waitFor(() -> shown(screen).equals(want), 3000);
            assertEquals(c[0], want, shown(screen));
        }
    }
}
