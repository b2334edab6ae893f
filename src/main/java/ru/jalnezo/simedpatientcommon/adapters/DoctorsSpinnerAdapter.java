package ru.jalnezo.simedpatientcommon.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel;

/**
 * Выпадающий список специальностей (врачей): показывает название. Разметка строки — TextView
 * (или содержит android.R.id.text1).
 */
public class DoctorsSpinnerAdapter extends ArrayAdapter<DoctorModel> {

    public DoctorsSpinnerAdapter(Fragment fragment, int resource, DoctorModel[] doctors) {
        super(fragment.requireContext(), resource, doctors);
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
        DoctorModel doctor = getItem(position);
        text.setText(doctor == null || doctor.name == null ? "" : doctor.name);
        return view;
    }
}
