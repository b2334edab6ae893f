package ru.jalnezo.simedpatientcommon.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkersHTTPLoader;

/**
 * Выпадающий список сотрудников для записи: показывает ФИО сотрудника.
 */
public class WorkerReceptionSpinnerAdapter extends ArrayAdapter<WorkersHTTPLoader.WORKER> {
    public WorkerReceptionSpinnerAdapter(Fragment fragment, Context context, int resource, WorkersHTTPLoader.WORKER[] workers) {
        super(context, resource, workers);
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
        WorkersHTTPLoader.WORKER worker = getItem(position);
        text.setText(worker == null || worker.name == null ? "" : worker.name);
        return view;
    }
}
