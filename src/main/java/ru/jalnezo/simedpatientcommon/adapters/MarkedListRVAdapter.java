/*
 * Shows each string of a list as one bulleted row of item_marked_line. A null list is replaced by
 * an empty one, so the adapter then shows no rows.
 */
package ru.jalnezo.simedpatientcommon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.R;

/**
 * Список строк с маркером «•».
 */
public class MarkedListRVAdapter extends RecyclerView.Adapter<MarkedListRVAdapter.ViewHolder> {
    private final LayoutInflater inflater;
    private final List<String> lines;

    public MarkedListRVAdapter(Context context, List<String> lines) {
        this.inflater = LayoutInflater.from(context);
        this.lines = lines == null ? new ArrayList<>() : lines;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_marked_line, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The text is trimmed before the bullet and a space are put in front, so "  milk " shows
        // as "• milk". Elements must not be null, since trim is called on each one.
        holder.tvText.setText("\u2022 " + lines.get(position).trim());
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvText;

        ViewHolder(View view) {
            super(view);
            tvText = view.findViewById(R.id.tv_marked_text);
        }
    }
}
