/*
 * Opens the new-request form from the drawer, waits for the categories loaded from the stub server
 * and picks one. It then presses send twice. The first send, with an empty text, is refused by the
 * server and leaves the form as it was. The second, with text, stores a problem and swaps the
 * form's controls for a confirmation. Checks cover both the view visibility and the problem saved
 * in server state.
 */
package ru.jalnezo.simedpatientcommon.clinics.feedback.problems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.jalnezo.gorizont.testing.Screens.waitFor;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.gorizont.testing.Screens;
import ru.jalnezo.gorizont.testing.SignedIn;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.creation.ProblemCreationFragment;
import ru.jalnezo.stubs.clinicserver.ClinicState;

/** A new feedback request from the drawer: category, text, send; an empty text is refused. */
@RunWith(RobolectricTestRunner.class)
public class NewRequestJobTest {
    /**
     * A new stub server per test method, so server.state().problems starts out holding only what
     * this test creates.
     */
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    @Test
    public void requestIsSentWithItsCategory() {
        SignedIn app = SignedIn.start(server);
        ((NavigationView) app.activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_problem, 0);
        // waitTop returns the form fragment once it is on top; every later lookup goes through its
        // root view.
        View form = Screens.waitTop(app.activity, ProblemCreationFragment.class, 3000).getView();
        Spinner categories = form.findViewById(R.id.sp_categories);
        // The spinner must hold all of the server's categories before a selection, or
        // setSelection(2) could land on a missing item.
        assertTrue(waitFor(() -> categories.getCount() == server.state().problemCategories.size(), 5000));
        // Position 2 is the third entry; the stored categoryId is expected to be 3, so in this
        // data the ids run one above the positions.
        categories.setSelection(2);
        // The selected view appears only after layout; the result is ignored because the next line
        // fails anyway if it is still missing.
        waitFor(() -> categories.getSelectedView() != null, 1000);
        assertEquals("Работа приложения", ((TextView) categories.getSelectedView()).getText().toString());

        // nothing written: the clinic refuses it and the form stays
        form.findViewById(R.id.btn_send).performClick();
        // Even with no text the request reaches the server, which records the call name; the
        // refusal comes from the server, not from the form.
        assertTrue(waitFor(() -> server.calls().contains("feedback_create_problem"), 5000));
        // A condition that is never true always runs out, so this just gives the app 300 ms to
        // handle the refusal before state is checked.
        waitFor(() -> false, 300);
        assertEquals(0, server.state().problems.size());
        // After a refusal the controls stay visible and the success message stays hidden, so the
        // user can retry.
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_controls).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.tv_message).getVisibility());

        String text = "Не приходит код подтверждения при входе.";
        ((EditText) form.findViewById(R.id.et_message)).setText(text);
        form.findViewById(R.id.btn_send).performClick();
        // On success the form hides its controls and shows tv_message instead.
        assertTrue(waitFor(() -> form.findViewById(R.id.tv_message).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, form.findViewById(R.id.ll_controls).getVisibility());
        // Index 0 is valid only because the refused first send stored nothing.
        ClinicState.Problem p = server.state().problems.get(0);
        assertEquals(3, p.categoryId);
        assertEquals(text, p.message);
        assertEquals(SignedIn.BARCODE, p.barcode);
    }
}
