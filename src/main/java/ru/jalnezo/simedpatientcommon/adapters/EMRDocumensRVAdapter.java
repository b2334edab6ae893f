/*
 * Binds reception documents to item_emr_document rows and routes two kinds of tap: the Save button
 * goes to IDocumentItemButtons with the document, and the whole row goes to an AdapterView-style
 * listener with the position. A null list becomes an empty one, so counting and binding need no
 * null check.
 */
package ru.jalnezo.simedpatientcommon.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.entities.reception.ReceptionDocumentEntity;

/**
 * Документы приёма: название и кнопка «Сохранить»; нажатие на строку открывает документ.
 */
public class EMRDocumensRVAdapter extends RecyclerView.Adapter<EMRDocumensRVAdapter.ViewHolder> {

    /**
     * Callback for the Save button; it receives the row's current position and the document at
     * that position.
     */
    public interface IDocumentItemButtons {
        void onSaveButtonClick(int position, ReceptionDocumentEntity document);
    }

    private final LayoutInflater inflater;
    private final List<ReceptionDocumentEntity> documents;
    private IDocumentItemButtons listener;
    private AdapterView.OnItemClickListener onItemClickListener;

    public EMRDocumensRVAdapter(Context context, List<ReceptionDocumentEntity> documents) {
        this.inflater = LayoutInflater.from(context);
        this.documents = documents == null ? new ArrayList<>() : documents;
    }

    public void setListener(IDocumentItemButtons listener) {
        this.listener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_emr_document, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ReceptionDocumentEntity document = documents.get(position);
        // When the title is empty or null, the file name is shown instead.
        holder.tvTitle.setText(TextUtils.isEmpty(document.title) ? document.fileName : document.title);
        // Handlers are set on every bind and read the holder's position at tap time, so a row that
        // moved after binding still reports its own document. NO_POSITION, for example during a
        // removal animation, is ignored.
        holder.btnSave.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION)
                listener.onSaveButtonClick(pos, documents.get(pos));
        });
        // The row listener gets a null parent and the position in both the position and id
        // arguments.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (onItemClickListener != null && pos != RecyclerView.NO_POSITION)
                onItemClickListener.onItemClick(null, v, pos, pos);
        });
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    /**
     * The holder only caches the two views; all click wiring happens in onBindViewHolder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final Button btnSave;

        ViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_document_title);
            btnSave = view.findViewById(R.id.btn_document_save);
        }
    }
}
