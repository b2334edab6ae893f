package ru.jalnezo.simedpatientcommon.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.BranchReceptionRecordModel;

/**
 * Выпадающий список филиалов для записи: показывает название филиала.
 */
public class BranchesSpinnerAdapter extends ArrayAdapter<BranchReceptionRecordModel> {

    public BranchesSpinnerAdapter(Fragment fragment, int resource, BranchReceptionRecordModel[] branches) {
        super(fragment.requireContext(), resource, branches);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(super.getDropDownView(position, convertView, parent), position);
    }

    private View bind(View view, int position) {
        TextView text = view instanceof TextView ? (TextView) view : view.findViewById(android.R.id.text1);
        BranchReceptionRecordModel branch = getItem(position);
        text.setText(branch == null || branch.name == null ? "" : branch.name);
        return view;
    }
}
