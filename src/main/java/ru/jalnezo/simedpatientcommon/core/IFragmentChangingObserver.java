package ru.jalnezo.simedpatientcommon.core;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Map;

/**
 * Host of fragments: shows a fragment or a dialog, or starts an activity with string extras.
 */
public interface IFragmentChangingObserver {
    void ChangeFragment(Fragment fragment, String tag, boolean addToBackStack);

    void StartActivity(Class activityClass, Map<String, String> extras);

    void ShowDialog(DialogFragment dialogFragment, String tag);
}
