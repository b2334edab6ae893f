// Test helper: what a user sees and taps on the signed-in app's screens (the top fragment, list rows,
// the patient picker), with the main looper's clock running as time passes.
package ru.jalnezo.gorizont.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.profile.newProfile.SelectUserFragment;

public final class Screens {
    private Screens() {
    }

    /** Lets time pass (the looper's clock too, so delayed posts run) until the condition holds; false when time is up. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > deadline) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The screen on top: the last fragment the activity shows (the nav graph's current one under the nav host). */
    public static Fragment top(FragmentActivity activity) {
        List<Fragment> all = activity.getSupportFragmentManager().getFragments();
        Fragment top = all.get(all.size() - 1);
        if (top instanceof NavHostFragment) top = top.getChildFragmentManager().getPrimaryNavigationFragment();
        return top;
    }

    /** Waits until the top screen is of the type; returns it, or null when it did not come. */
    public static <T extends Fragment> T waitTop(FragmentActivity activity, Class<T> type, long millis) {
        return waitFor(() -> type.isInstance(top(activity)) && top(activity).getView() != null, millis) ? type.cast(top(activity)) : null;
    }

    /** The visible texts of a view tree, joined by " | ". */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        texts(view, sb);
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) sb.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), sb);
    }

    /** The row of a list at the position, scrolled into view (null if the list has no such row). */
    public static View row(RecyclerView list, int position) {
        if (list.getAdapter() == null || position >= list.getAdapter().getItemCount()) return null;
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 1000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The visible texts of every row of the list. */
    public static String rows(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) sb.append(texts(row(list, i))).append('\n');
        return sb.toString();
    }

    /** In the patient picker sheet the app shows before a booking, taps the first patient. */
    public static void pickFirstPatient(FragmentActivity activity) {
        SelectUserFragment[] sheet = new SelectUserFragment[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (f instanceof SelectUserFragment && ((SelectUserFragment) f).getDialog() != null) sheet[0] = (SelectUserFragment) f;
            return sheet[0] != null;
        }, 3000);
        if (sheet[0] == null) throw new AssertionError("no patient picker");
        RecyclerView users = sheet[0].getDialog().findViewById(R.id.rv_users);
        row(users, 0).findViewById(R.id.lv_item_user_for_select).performClick();
    }
}
