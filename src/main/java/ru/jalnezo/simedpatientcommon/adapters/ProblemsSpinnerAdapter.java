package ru.jalnezo.simedpatientcommon.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.ProblemCategory;

/**
 * Категории обращений в выпадающем списке. Разметка строки - TextView.
 */
public class ProblemsSpinnerAdapter extends ArrayAdapter<ProblemCategory> {

    public ProblemsSpinnerAdapter(Fragment fragment, int resource, ProblemCategory[] categories) {
        super(fragment.requireContext(), resource, categories);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return setName(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return setName(super.getDropDownView(position, convertView, parent), position);
    }

    private View setName(View view, int position) {
        ProblemCategory category = getItem(position);
        ((TextView) view).setText(category == null ? "" : category.name);
        return view;
    }
}
