package ru.jalnezo.simedpatientcommon.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkersHTTPLoader;

/**
 * Выпадающий список специалистов для записи.
 */
public class WorkerReceptionSpinnerAdapter extends NamedSpinnerAdapter<WorkersHTTPLoader.WORKER> {

    public WorkerReceptionSpinnerAdapter(Fragment fragment, Context context, int layout, WorkersHTTPLoader.WORKER[] workers) {
        super(context, layout, workers);
    }

    @Override
    protected String getName(WorkersHTTPLoader.WORKER item) {
        return item.name;
    }
}
