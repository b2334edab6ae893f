/*
 * Shows a specialist's details in an alert dialog with one close button. onCreateDialog reads the
 * static worker, fills six text views and hides each view whose text is empty. Because the field
 * is read each time the dialog is created, a recreated dialog shows whichever worker the field
 * holds at that moment.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.jalnezo.simedpatientcommon.R;

/**
 * Сведения о специалисте из списка записи. Специалист передаётся через статическое поле worker,
 * которое задаётся до показа.
 */
public class WorkerInfoFragment extends DialogFragment {
    public static WorkersHTTPLoader.WORKER worker;

    public WorkerInfoFragment() {
    }

    public static WorkerInfoFragment newInstance() {
        return new WorkerInfoFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.fragment_worker_info, null);
        // Copied to a local so that all six fields come from one worker. When it is null, the
        // views keep their layout defaults.
        WorkersHTTPLoader.WORKER w = worker;
        if (w != null) {
            setText(view.findViewById(R.id.tv_info_name), w.name);
            setText(view.findViewById(R.id.tv_info_specialization), w.specialization);
            setText(view.findViewById(R.id.tv_info_qualification), w.qualification);
            // A description of exactly "-1" counts as absent, so its view is hidden.
            setText(view.findViewById(R.id.tv_info_description), "-1".equals(w.description) ? null : w.description);
            setText(view.findViewById(R.id.tv_info_services), w.services);
            setText(view.findViewById(R.id.tv_info_work_with), w.workWith);
        }
        return new AlertDialog.Builder(requireContext())
                .setView(view)
                .setPositiveButton(R.string.worker_info_close, null)
                .create();
    }

    private static void setText(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            // Turns literal backslash-n sequences in the data into real line breaks.
            view.setText(text.replace("\\n", "\n"));
            view.setVisibility(View.VISIBLE);
        }
    }
}
