/*
 * Binds a list of WorkerDataModel entries to item_worker rows in a RecyclerView, one row per list
 * element in list order. Each bind fills the name, up to three optional text lines and a photo.
 * The appointment and info controls of the shared layout are hidden once per holder. A click on a
 * row is forwarded, with the row's adapter position, to the listener set on the adapter.
 */
package ru.jalnezo.simedpatientcommon.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.StringHelper;

/**
 * Список сотрудников (старый экран DoctorsFragment): фото, ФИО, специальность, квалификация.
 * Нажатие на строку передаётся слушателю с позицией строки; кнопки записи и информации не
 * показываются.
 */
public class WorkerDataRVAdapter extends RecyclerView.Adapter<WorkerDataRVAdapter.ViewHolder> {
    /**
     * Used only to load the worker photo while binding.
     */
    private final Context context;
    /**
     * Kept by reference: the row count and every bound row read this list directly, so changes to
     * it appear only after the adapter is notified.
     */
    private final List<WorkerDataModel> workers;
    /**
     * May stay null, and clicks are then ignored; it is read at click time, so a listener set
     * after rows exist still takes effect.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public WorkerDataRVAdapter(Context context, List<WorkerDataModel> workers) {
        this.context = context;
        this.workers = workers;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_worker, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WorkerDataModel worker = workers.get(position);
        holder.fio.setText(worker.GetFIO());
        // Blank or whitespace-only values collapse their line instead of leaving an empty gap.
        setOptional(holder.specialization, worker.specialization);
        setOptional(holder.qualification, worker.qualification);
        setOptional(holder.withAdult, worker.workWith);
        // A null result means the worker has no photo of its own; the else branch sets the default
        // image so a recycled row never keeps the previous worker's picture.
        Bitmap photo = worker.GetLogoNotDefault(context, false);
        if (photo != null) {
            holder.photo.setImageBitmap(photo);
        } else {
            holder.photo.setImageResource(R.drawable.ic_worker_photo);
        }
    }

    /**
     * Text is set even when the view ends up hidden; visibility is recomputed on every bind
     * because holders are reused across rows.
     */
    private static void setOptional(TextView view, String text) {
        view.setText(text);
        view.setVisibility(StringHelper.IsNullOrWhiteSpace(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return workers.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final TextView fio;
        final TextView specialization;
        final TextView qualification;
        final TextView withAdult;

        ViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.comm_workeritem_imageView);
            fio = itemView.findViewById(R.id.comm_workeritem_fio);
            specialization = itemView.findViewById(R.id.comm_workeritem_services);
            qualification = itemView.findViewById(R.id.comm_workeritem_qualification);
            withAdult = itemView.findViewById(R.id.comm_workeritem_with_adult);
            // These controls belong to the shared item layout but this list never uses them, so
            // they are hidden once, when the holder is created.
            itemView.findViewById(R.id.nearest_appointment).setVisibility(View.GONE);
            itemView.findViewById(R.id.andromeda_workeritem_btn_reception).setVisibility(View.GONE);
            itemView.findViewById(R.id.andromeda_workeritem_btn_info).setVisibility(View.GONE);
            // The parent argument is null, so a listener must not rely on it; getAdapterPosition
            // gives the current position, which is NO_POSITION (-1) while the row is being
            // removed.
            itemView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(null, itemView, getAdapterPosition(), getItemId());
                }
            });
        }
    }
}
