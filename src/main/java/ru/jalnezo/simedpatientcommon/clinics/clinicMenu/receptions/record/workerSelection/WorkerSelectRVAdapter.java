/*
 * Builds the ordered list of specialists once in the constructor, then shows each one as a row
 * with a radio button, a name, an optional specialization and a prepaid marker. Tapping a row or
 * its radio button moves the single selection, and nextWorkerReceptionRecord hands that selection
 * back for the next step. The row's two buttons pass that row's worker straight to the
 * ItemClickWorker listener. The ordering and the initial selection are computed only at
 * construction; the view model's selected worker is read only there.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel;

/**
 * Специалисты для записи: строка выбирается нажатием (для кнопки «Далее»), у строки кнопки
 * «Записаться» и «Подробнее». Специалисты заданного врача (специальности) идут первыми; выбранный
 * ранее в записи специалист отмечен.
 */
public class WorkerSelectRVAdapter extends RecyclerView.Adapter<WorkerSelectRVAdapter.ViewHolder>
        implements NextClickSelectionFragment {
    private final LayoutInflater inflater;
    private final List<WorkersHTTPLoader.WORKER> workers = new ArrayList<>();
    private final ItemClickWorker listener;
    /**
     * Index into workers of the checked row; NO_POSITION (-1) means nothing is selected yet.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    /**
     * Specialists whose DOCT_IDs contain predefinedDoctorId go first and the rest follow, each
     * group in input order; a null array or null entries are skipped. Example: input [A(5), B(7),
     * C(5,7)] with predefinedDoctorId 7 gives [B, C, A]. A predefinedDoctorId of 0 or less sends
     * everyone to others, so the input order is kept.
     */
    public WorkerSelectRVAdapter(Context context, WorkersHTTPLoader.WORKER[] workers, int predefinedDoctorId,
                                 ItemClickWorker listener, ReceptionRecordViewModel viewModel) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        List<WorkersHTTPLoader.WORKER> others = new ArrayList<>();
        if (workers != null) {
            for (WorkersHTTPLoader.WORKER worker : workers) {
                if (worker == null)
                    continue;
                if (predefinedDoctorId > 0 && worker.DOCT_IDs != null && worker.DOCT_IDs.contains(predefinedDoctorId))
                    this.workers.add(worker);
                else
                    others.add(worker);
            }
        }
        // Appending others only after the loop is what puts the matching specialists ahead of the
        // rest.
        this.workers.addAll(others);
        // Restores the earlier choice by id. The loop does not break, so if an id repeats, the
        // last matching index wins.
        if (viewModel != null && viewModel.getSelectedWorker().getValue() != null) {
            int selectedId = viewModel.getSelectedWorker().getValue().id;
            for (int i = 0; i < this.workers.size(); i++) {
                if (this.workers.get(i).id == selectedId)
                    selectedPosition = i;
            }
        }
    }

    @Override
    public WorkersHTTPLoader.WORKER nextWorkerReceptionRecord() {
        // Covers both "nothing chosen yet" and an index past the end; null tells the caller there
        // is no selection.
        if (selectedPosition == RecyclerView.NO_POSITION || selectedPosition >= workers.size())
            return null;
        return workers.get(selectedPosition);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_worker_select, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WorkersHTTPLoader.WORKER worker = workers.get(position);
        holder.tvName.setText(worker.name);
        holder.tvSpecialization.setText(worker.specialization);
        // Hides the specialization line when it is null or empty, so the row keeps no blank gap.
        holder.tvSpecialization.setVisibility(TextUtils.isEmpty(worker.specialization) ? View.GONE : View.VISIBLE);
        holder.tvPrepaid.setVisibility(worker.onlyPrepaid ? View.VISIBLE : View.GONE);
        // Recycled holders are re-checked on every bind, so only the row at selectedPosition shows
        // as checked.
        holder.rbSelected.setChecked(position == selectedPosition);
        // Reads the holder's adapter position at click time rather than the bound position, so the
        // click still targets the right row if positions shift after binding.
        View.OnClickListener select = v -> select(holder.getAdapterPosition());
        holder.itemView.setOnClickListener(select);
        holder.rbSelected.setOnClickListener(select);
        // The worker is captured at bind time; with a null listener both buttons do nothing.
        holder.btnRecord.setOnClickListener(v -> {
            if (listener != null)
                listener.clickRecord(worker);
        });
        holder.btnInfo.setOnClickListener(v -> {
            if (listener != null)
                listener.clickInfo(worker);
        });
    }

    /**
     * Moves the single selection by rebinding both the previous row and the new one, so the old
     * radio button is cleared and the new one checked. NO_POSITION, as reported for a holder that
     * is no longer bound, is ignored. Selecting the already selected row just rebinds it.
     */
    private void select(int position) {
        if (position == RecyclerView.NO_POSITION)
            return;
        int previous = selectedPosition;
        selectedPosition = position;
        if (previous != RecyclerView.NO_POSITION)
            notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return workers.size();
    }

    /**
     * Caches the row's views, found once when the holder is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final RadioButton rbSelected;
        final TextView tvName;
        final TextView tvSpecialization;
        final TextView tvPrepaid;
        final Button btnRecord;
        final Button btnInfo;

        ViewHolder(View view) {
            super(view);
            rbSelected = view.findViewById(R.id.rb_worker_selected);
            tvName = view.findViewById(R.id.tv_worker_name);
            tvSpecialization = view.findViewById(R.id.tv_worker_specialization);
            tvPrepaid = view.findViewById(R.id.tv_worker_prepaid);
            btnRecord = view.findViewById(R.id.btn_worker_record);
            btnInfo = view.findViewById(R.id.btn_worker_info);
        }
    }
}
