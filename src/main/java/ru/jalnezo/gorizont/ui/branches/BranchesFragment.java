/*
 * Declares an empty fragment subclass with no behavior of its own.
 */
package ru.jalnezo.gorizont.ui.branches;

import androidx.fragment.app.Fragment;

public class BranchesFragment extends Fragment {
}
