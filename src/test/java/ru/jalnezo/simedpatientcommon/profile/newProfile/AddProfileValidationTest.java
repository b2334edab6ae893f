/*
 * Hosts AddProfileFragment on its own in a bare AppCompatActivity, with no server or signed-in
 * user, and checks its input validation. Each case fills the form as a user would, presses the
 * button and compares the latest toast with the message expected for the first wrong field; valid
 * dates are then checked by calling ValidationInputData directly.
 */
package ru.jalnezo.simedpatientcommon.profile.newProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;

/** The add-member form's checks: fields in form order, the first failure toasted, the birth date dd-mm-yyyy with year 1702–4000. */
@RunWith(RobolectricTestRunner.class)
public class AddProfileValidationTest {

    @Test
    public void firstWrongFieldIsToastedAndNothingSaved() {
        // A plain host activity is enough, because only the form's checks are exercised.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AddProfileFragment form = new AddProfileFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
        View v = form.requireView();
        // Each case changes just one field from a valid form, and only fields before it are valid,
        // so the expected toast shows which check fires first; "32012000" is typed and the mask
        // turns it into 32-01-2000.
        String[][] cases = {
                // surname, name, patronymic, birth date as typed, toast
                {"", "Анна", "Ивановна", "03092012", "Некорректно указана фамилия"},
                {"Петрова", "", "Ивановна", "03092012", "Некорректно указано имя"},
                {"Петрова", "Анна", "", "03092012", "Некорректно указано отчество"},
                {"Петрова", "Анна", "Ивановна", "", "Некорректно указана дата рождения"},
                {"Петрова", "Анна", "Ивановна", "0309201", "Дата рождения должна быть в формате дд-мм-гггг"},
                {"Петрова", "Анна", "Ивановна", "32012000", "Некорректно введён день рождения"},
                {"Петрова", "Анна", "Ивановна", "00012000", "Некорректно введён день рождения"},
                {"Петрова", "Анна", "Ивановна", "01132000", "Некорректно введен месяц рождения"},
                {"Петрова", "Анна", "Ивановна", "01011701", "Некорректно введён год рождения"},
                {"Петрова", "Анна", "Ивановна", "01014001", "Некорректно введён год рождения"},
        };
        for (String[] c : cases) {
            fill(v, c[0], c[1], c[2], c[3]);
            // Resetting means a press that shows no toast yields null, not the previous case's
            // text.
            ShadowToast.reset();
            v.findViewById(R.id.comm_newprofile_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // On failure the message joins the case's fields with "|", identifying the case.
            assertEquals(String.join("|", c), c[4], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused forms may have stored a patient.
        assertTrue(new DBHelper(activity).ReadPatients().isEmpty());

        // The year bounds 1702 and 4000 are accepted, while 1701 and 4001 were refused above.
        for (String date : new String[]{"01011702", "31124000", "03092012"}) {
            fill(v, "Петрова", "Анна", "Ивановна", date);
            assertTrue(date, form.ValidationInputData());
        }
    }

    /** Types as a user does: the birth date field's mask adds the hyphens. */
    private static void fill(View v, String surname, String name, String patronymic, String birthdate) {
        ((EditText) v.findViewById(R.id.comm_newprofile_et_surname)).setText(surname);
        ((EditText) v.findViewById(R.id.comm_newprofile_et_name)).setText(name);
        ((EditText) v.findViewById(R.id.comm_newprofile_et_patronymic)).setText(patronymic);
        EditText date = v.findViewById(R.id.comm_newprofile_et_birthdate);
        // Cleared first so the previous case's date does not stay in front of the new keys.
        date.setText("");
        // One character at a time at the cursor, so the mask adds the hyphens as it does for a
        // user.
        for (char ch : birthdate.toCharArray()) date.getText().insert(date.getSelectionEnd(), String.valueOf(ch));
    }
}
