/*
 * Spinner adapter over ProblemCategory items; each row shows the category's name field via
 * NamedItemSpinnerAdapter.
 */
package ru.jalnezo.simedpatientcommon.adapters;

import androidx.fragment.app.Fragment;

import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.ProblemCategory;

/**
 * Категории обращений в выпадающем списке: показывает название категории.
 */
public class ProblemsSpinnerAdapter extends NamedItemSpinnerAdapter<ProblemCategory> {

    public ProblemsSpinnerAdapter(Fragment fragment, int resource, ProblemCategory[] categories) {
        // The fragment must be attached, because requireContext throws otherwise.
        super(fragment.requireContext(), resource, categories);
    }

    @Override
    protected String nameOf(ProblemCategory category) {
        return category.name;
    }
}
