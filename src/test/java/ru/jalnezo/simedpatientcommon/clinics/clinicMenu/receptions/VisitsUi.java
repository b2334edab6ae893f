package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions;

import static ru.jalnezo.gorizont.testing.Screens.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;


import ru.jalnezo.gorizont.testing.Screens;
import ru.jalnezo.gorizont.testing.SignedIn;
import ru.jalnezo.simedpatientcommon.R;

/** Test helpers for the visits screens: what a user sees and taps on the main screen's content. */
final class VisitsUi {
    private final SignedIn app;

    VisitsUi(SignedIn app) {
        this.app = app;
    }

    static void settle(long millis) {
        waitFor(() -> false, millis);
    }

    /** The fragment on top of the main screen's content (drawer screen or one opened over it). */
    Fragment screen() {
        return app.activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    View root() {
        View v = screen().getView();
        return v == null ? new View(app.activity) : v;
    }

    <T extends View> T view(int id) {
        return root().findViewById(id);
    }

    boolean shown(int id) {
        View v = view(id);
        return v != null && v.isShown();
    }

    void click(int id) {
        View v = view(id);
        if (v == null || !v.isShown()) throw new AssertionError("not on screen: " + app.activity.getResources().getResourceEntryName(id) + "\n" + texts());
        v.performClick();
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Every visible text of the screen. */
    String texts() {
        return Screens.texts(root());
    }

    /** Opens a drawer item as a tap on it does. */
    void drawer(int itemId) {
        NavigationView nav = app.activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
    }

    /** "My visits", loaded. */
    void openMyVisits() {
        drawer(R.id.nav_records);
        if (!waitFor(() -> rows() != null && rows().getChildCount() >= 3, 8000)) throw new AssertionError("My visits not loaded\n" + texts());
    }

    RecyclerView rows() {
        return view(R.id.rv_records);
    }

    /** The row of My visits that shows the text (a date, a name), or null. */
    View row(String text) {
        RecyclerView rv = rows();
        for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
            if (Screens.texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        }
        return null;
    }

    /** The section title above the row that shows the text. */
    String sectionOf(String text) {
        RecyclerView rv = rows();
        String section = null;
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView title = rv.getChildAt(i).findViewById(R.id.tv_section_title);
            if (title != null) section = title.getText().toString();
            if (title == null && Screens.texts(rv.getChildAt(i)).contains(text)) return section;
        }
        return null;
    }

    /** Taps the first enabled chip of the group whose text contains the given one ("" = any); its text, or null. */
    String chip(int groupId, String text) {
        ViewGroup group = view(groupId);
        for (int i = 0; group != null && i < group.getChildCount(); i++) {
            TextView chip = (TextView) group.getChildAt(i);
            if (chip.isEnabled() && chip.getText().toString().contains(text)) {
                chip.performClick();
                return chip.getText().toString();
            }
        }
        return null;
    }

    /** The chip of the group with exactly this text. */
    TextView chipOf(int groupId, String text) {
        ViewGroup group = view(groupId);
        for (int i = 0; group != null && i < group.getChildCount(); i++)
            if (((TextView) group.getChildAt(i)).getText().toString().equals(text)) return (TextView) group.getChildAt(i);
        return null;
    }

    /** Picks the spinner row whose text contains the given one, as a tap in its list does. */
    boolean pick(int spinnerId, String text) {
        android.widget.Spinner sp = view(spinnerId);
        for (int i = 0; sp != null && i < sp.getCount(); i++) {
            Object item = sp.getItemAtPosition(i);
            String name = item instanceof ru.jalnezo.simedpatientcommon.core.entities.DoctorModel ? ((ru.jalnezo.simedpatientcommon.core.entities.DoctorModel) item).name
                    : item instanceof ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.BranchReceptionRecordModel
                    ? ((ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.BranchReceptionRecordModel) item).name : String.valueOf(item);
            if (name != null && name.contains(text)) {
                sp.setSelection(i);
                return true;
            }
        }
        return false;
    }

    /** The patient sheet shown before an action: taps the patient's row. */
    void choosePatient(String name) {
        if (!waitFor(() -> sheet() != null && sheet().getDialog() != null, 3000)) throw new AssertionError("no patient sheet");
        RecyclerView users = sheet().getDialog().findViewById(R.id.rv_users);
        users.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        users.layout(0, 0, 1000, users.getMeasuredHeight());
        for (int i = 0; i < users.getChildCount(); i++) {
            if (Screens.texts(users.getChildAt(i)).contains(name)) {
                users.getChildAt(i).findViewById(R.id.lv_item_user_for_select).performClick();
                return;
            }
        }
        throw new AssertionError("no patient " + name + " in the sheet");
    }

    private androidx.fragment.app.DialogFragment sheet() {
        for (Fragment f : app.activity.getSupportFragmentManager().getFragments())
            if (f instanceof ru.jalnezo.simedpatientcommon.profile.newProfile.SelectUserFragment) return (androidx.fragment.app.DialogFragment) f;
        return null;
    }

    /** Taps the row and waits for the visit's details. */
    void openVisit(String text) {
        View row = row(text);
        if (row == null) throw new AssertionError("no visit " + text + "\n" + texts());
        row.performClick();
        if (!waitFor(() -> shown(R.id.tv_datetime) && text(R.id.tv_datetime).length() > 0, 5000))
            throw new AssertionError("details not shown\n" + texts());
    }
}
