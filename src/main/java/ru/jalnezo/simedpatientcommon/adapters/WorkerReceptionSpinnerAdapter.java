/*
 * Supplies workers loaded by WorkersHTTPLoader to the generic named-item spinner adapter, which
 * receives the context, row layout resource and array; the only thing defined here is which text
 * stands for a worker.
 */
package ru.jalnezo.simedpatientcommon.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkersHTTPLoader;

/**
 * Выпадающий список сотрудников для записи: показывает ФИО сотрудника.
 */
public class WorkerReceptionSpinnerAdapter extends NamedItemSpinnerAdapter<WorkersHTTPLoader.WORKER> {

    public WorkerReceptionSpinnerAdapter(Fragment fragment, Context context, int resource, WorkersHTTPLoader.WORKER[] workers) {
        super(context, resource, workers);
    }

    @Override
    protected String nameOf(WorkersHTTPLoader.WORKER worker) {
        return worker.name;
    }
}
